package alromex.gui.view;

import alromex.sgf.view.CharacterSequence;

/**
 * Sequences of board labels: upper case letters (A, B, ... Z, AA, AB, ...),
 * lower case letters and numbers (1, 2, ...). A label is an optional prefix
 * followed by the body counted in its sequence, e.g. "x12" has prefix "x".
 */
public class BoardCharSequence implements CharacterSequence
{
    /** The three sequences. */
    private static final BoardCharSequence[] sequences = new BoardCharSequence[] {
        new BoardCharSequence('A'), new BoardCharSequence('a'), new BoardCharSequence('1') };
    /** First character: 'A', 'a' or '1'. */
    private char first;

    /** Create a sequence.
      * @param first First character of the sequence.
      */
    private BoardCharSequence(char first)
    { this.first = first;
    }

    /** Check whether a character belongs to the body of this sequence.
      * @param ch The character.
      * @return True if it is a letter of the case or a digit.
      */
    private boolean isBodyChar(char ch)
    { if (first == '1')
      { return ch >= '0' && ch <= '9';
      }
      return ch >= first && ch < first + 26;
    }

    /** Find the start of the body of a label.
      * @param lbl The label.
      * @return Index of the body start; the label length if there is no body.
      */
    private int bodyStart(String lbl)
    { int pos = lbl.length();
      while (pos > 0 && isBodyChar(lbl.charAt(pos - 1)))
      { pos--;
      }
      if (first == '1')
      { // no leading zeros in the body
        while (pos < lbl.length() - 1 && lbl.charAt(pos) == '0')
        { pos++;
        }
      }
      return pos;
    }

    /** Get the sequence of a label.
      * @param lbl The label (may be null).
      * @return The sequence its last character belongs to, or null.
      */
    public static BoardCharSequence characterSequence(String lbl)
    { if (lbl == null || lbl.length() == 0)
      { return null;
      }
      char ch = lbl.charAt(lbl.length() - 1);
      for (BoardCharSequence s : sequences)
      { if (s.isBodyChar(ch))
        { return s;
        }
      }
      return null;
    }

    /** Get the first label of a sequence.
      * @param seq 0 = upper case, 1 = lower case, 2 = numbers.
      * @return The first label.
      */
    public static String characterSequenceFirst(int seq)
    { return sequences[seq].getPresentation(0);
    }

    /** Get the first label of the sequence of a label, keeping its prefix.
      * @param lbl The label.
      * @return The first label, or null if the label has no sequence.
      */
    public static String characterSequenceFirst(String lbl)
    { BoardCharSequence s = characterSequence(lbl);
      if (s == null)
      { return null;
      }
      return s.getPrefix(lbl) + s.getPresentation(0);
    }

    /** Get the label after a label, keeping its prefix.
      * @param lbl The label.
      * @return The next label, or null if the label has no sequence.
      */
    public static String characterSequenceNext(String lbl)
    { BoardCharSequence s = characterSequence(lbl);
      if (s == null)
      { return null;
      }
      return s.getPrefix(lbl) + s.getPresentation(s.getIndex(lbl) + 1);
    }

    /** Get the label before a label, keeping its prefix.
      * @param lbl The label.
      * @return The previous label, or null if there is none.
      */
    public static String characterSequencePrevious(String lbl)
    { BoardCharSequence s = characterSequence(lbl);
      if (s == null)
      { return null;
      }
      int inx = s.getIndex(lbl);
      if (inx <= 0)
      { return null;
      }
      return s.getPrefix(lbl) + s.getPresentation(inx - 1);
    }

    /** Get the part of a label before its body in this sequence.
      * @param lbl The label (may be null).
      * @return The prefix; the whole label if it has no body; never null.
      */
    public String getPrefix(String lbl)
    { if (lbl == null)
      { return "";
      }
      return lbl.substring(0, bodyStart(lbl));
    }

    /** Get the index of a label in this sequence.
      * @param lbl The label.
      * @return The index of its body, -1 if the label has none.
      */
    public int getIndex(String lbl)
    { if (lbl == null)
      { return -1;
      }
      String body = lbl.substring(bodyStart(lbl));
      if (body.length() == 0)
      { return -1;
      }
      if (first == '1')
      { try
        { return Integer.parseInt(body) - 1;
        }
        catch (NumberFormatException e)
        { return -1;
        }
      }
      int inx = 0;
      for (int ct = 0; ct < body.length(); ct++)
      { inx = inx * 26 + (body.charAt(ct) - first + 1);
      }
      return inx - 1;
    }

    /** Get the body of a label for an index.
      * @param inx The index (0 = first).
      * @return The body.
      */
    public String getPresentation(int inx)
    { if (first == '1')
      { return Integer.toString(inx + 1);
      }
      StringBuilder sb = new StringBuilder();
      int val = inx + 1;
      while (val > 0)
      { val--;
        sb.insert(0, (char) (first + val % 26));
        val /= 26;
      }
      return sb.toString();
    }
}
