package alromex.sgf.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** A list owned by a parent object. The elements get a pointer to the
 *  parent when they are added and lose it when they are removed; the
 *  subclass defines how through the element hooks.
 */
public class ParentArray<T> extends ArrayList<T> {
  private static final long serialVersionUID = 1L;

  private Object parent;

  public ParentArray() {
    super();
  }

  /** Create a list with copies (see {@link #cloneElement}) of the given elements. */
  public ParentArray(Collection<T> c) {
    super(c.size());
    for (T t : c) {
      super.add(cloneElement(t));
    }
  }

  /** Set the owner; the current elements are attached to it. */
  public void setParent(Object o) {
    if (parent == o) {
      return;
    }
    if (parent != null) {
      for (T t : this) {
        resetElementParent(t);
      }
    }
    parent = o;
    if (parent != null) {
      for (T t : this) {
        setElementParent(t);
      }
    }
  }

  /** Get the owner of the list. */
  public Object getParent() {
    return parent;
  }

  /** Create a copy of the element for a new list. */
  protected T cloneElement(T t) {
    return t;
  }

  /** Attach the element to the owner. */
  protected void setElementParent(T t) {
  }

  /** Detach the element from the owner. */
  protected void resetElementParent(T t) {
  }

  private void attach(T t) {
    if (parent != null) {
      setElementParent(t);
    }
  }

  private void detach(T t) {
    if (parent != null) {
      resetElementParent(t);
    }
  }

  @Override
  public boolean add(T t) {
    super.add(t);
    attach(t);
    return true;
  }

  @Override
  public void add(int index, T t) {
    super.add(index, t);
    attach(t);
  }

  @Override
  public boolean addAll(Collection<? extends T> c) {
    for (T t : c) {
      add(t);
    }
    return !c.isEmpty();
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> c) {
    for (T t : c) {
      add(index++, t);
    }
    return !c.isEmpty();
  }

  @Override
  public T set(int index, T t) {
    T old = super.set(index, t);
    detach(old);
    attach(t);
    return old;
  }

  @Override
  public T remove(int index) {
    T old = super.remove(index);
    detach(old);
    return old;
  }

  @Override
  public boolean remove(Object o) {
    int inx = indexOf(o);
    if (inx < 0) {
      return false;
    }
    remove(inx);
    return true;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return filter(c, true);
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return filter(c, false);
  }

  private boolean filter(Collection<?> c, boolean removeContained) {
    boolean changed = false;
    for (Iterator<T> iter = iterator(); iter.hasNext(); ) {
      T t = iter.next();
      if (c.contains(t) == removeContained) {
        iter.remove();
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public void clear() {
    for (int ct = size() - 1; ct >= 0; ct--) {
      remove(ct);
    }
  }

  /** Iterator whose <code>remove</code> detaches the element. */
  @Override
  public Iterator<T> iterator() {
    return new Iterator<T>() {
      private int next = 0;

      private int last = -1;

      public boolean hasNext() {
        return next < size();
      }

      public T next() {
        if (next >= size()) {
          throw new NoSuchElementException();
        }
        last = next++;
        return get(last);
      }

      public void remove() {
        if (last < 0) {
          throw new IllegalStateException();
        }
        ParentArray.this.remove(last);
        next = last;
        last = -1;
      }
    };
  }
}
