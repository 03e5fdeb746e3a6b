/*
 * Edits which parts of an automatically drawn diagram are shown (title, move range, coordinates,
 * exceptions, HC points), either for one DiagramElements value or for several at once. putNewValue
 * loads a value into five check boxes; the array form loads the first value and then marks any box
 * whose flag differs in a later value as "don't care". applyToValue copies back only the boxes
 * with a fixed state. Every click rebuilds a value from the boxes and reports it as a property
 * change.
 */
package alromex.gui.editor;

import alromex.gui.Utilities;
import alromex.gui.editField.TriState;
import alromex.gui.editField.TristateCheckBox;
import alromex.sgf.view.DiagramElements;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Диалоговая панель для переключения элементов автоматического рисунка.
 */
public class DiagramElementsPanel extends JPanel implements BaseDialogMultiContent {

    /**
     * Property name of the change event fired on each click; its new value is a freshly built
     * DiagramElements and its old value is null.
     */
    public static final String PROPERTY_ELEMENT_VALUE = "PROPERTY_ELEMENT_VALUE"; // NOI18N
    // Variables declaration - do not modify
    private JCheckBox DetailPrintCoordinates;
    private JCheckBox DetailPrintExceptions;
    private JCheckBox DetailPrintHCPoints;
    private JCheckBox DetailPrintTitle;
    private JCheckBox addMoveRangeCheckBox;
    // End of variables declaration

    public DiagramElementsPanel() {
        initComponents();
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Each box is created as a TristateCheckBox although the fields are typed JCheckBox, and
        // the casts in enableTristate, mergeSelected and fixedValue depend on that.
        DetailPrintTitle = new TristateCheckBox(false);
        addMoveRangeCheckBox = new TristateCheckBox(false);
        DetailPrintCoordinates = new TristateCheckBox(false);
        DetailPrintExceptions = new TristateCheckBox(false);
        DetailPrintHCPoints = new TristateCheckBox(false);

        FormListener formListener = new FormListener();

        // Title, exceptions and HC points start selected, while move range and coordinates start
        // cleared.
        DetailPrintTitle.setSelected(true);
        DetailPrintTitle.setText(EditUtil.getString("CF_PRINT_TITLE")); // NOI18N
        DetailPrintTitle.addActionListener(formListener);

        addMoveRangeCheckBox.setText(Utilities.getString("alromex/text/EditText", "CF_PRINT_MOVERANGE")); // NOI18N
        addMoveRangeCheckBox.addActionListener(formListener);

        DetailPrintCoordinates.setText(EditUtil.getString("CF_PRINT_COORDINATES")); // NOI18N
        DetailPrintCoordinates.addActionListener(formListener);

        DetailPrintExceptions.setSelected(true);
        DetailPrintExceptions.setText(EditUtil.getString("CF_PRINT_EXCEPTIONS")); // NOI18N
        DetailPrintExceptions.addActionListener(formListener);

        DetailPrintHCPoints.setSelected(true);
        DetailPrintHCPoints.setText(EditUtil.getString("CF_PRINT_HC_POINT")); // NOI18N
        DetailPrintHCPoints.addActionListener(formListener);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, all five boxes share one left-aligned column placed after a stretchable
        // container gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.LEADING).add(DetailPrintTitle).add(DetailPrintCoordinates).add(DetailPrintExceptions).add(DetailPrintHCPoints).add(addMoveRangeCheckBox))));
        // Vertically, the order is title, move range, coordinates, exceptions, HC points, which
        // differs from the field declaration order.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(DetailPrintTitle).addPreferredGap(LayoutStyle.RELATED).add(addMoveRangeCheckBox).addPreferredGap(LayoutStyle.RELATED).add(DetailPrintCoordinates).addPreferredGap(LayoutStyle.RELATED).add(DetailPrintExceptions).addPreferredGap(LayoutStyle.RELATED).add(DetailPrintHCPoints)));

    }

    /**
     * One listener serves all five boxes and picks the handler by comparing the event source by
     * identity.
     */
    private class FormListener implements ActionListener {

        FormListener() {
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == DetailPrintTitle) {
                DiagramElementsPanel.this.DetailPrintTitleActionPerformed(evt);
            } else if (evt.getSource() == addMoveRangeCheckBox) {
                DiagramElementsPanel.this.addMoveRangeCheckBoxActionPerformed(evt);
            } else if (evt.getSource() == DetailPrintCoordinates) {
                DiagramElementsPanel.this.DetailPrintCoordinatesActionPerformed(evt);
            } else if (evt.getSource() == DetailPrintExceptions) {
                DiagramElementsPanel.this.DetailPrintExceptionsActionPerformed(evt);
            } else if (evt.getSource() == DetailPrintHCPoints) {
                DiagramElementsPanel.this.DetailPrintHCPointsActionPerformed(evt);
            }
        }
    }

    private void DetailPrintTitleActionPerformed(ActionEvent evt) {
        fireValueChange();
    }

    private void addMoveRangeCheckBoxActionPerformed(ActionEvent evt) {
        fireValueChange();
    }

    private void DetailPrintCoordinatesActionPerformed(ActionEvent evt) {
        fireValueChange();
    }

    private void DetailPrintExceptionsActionPerformed(ActionEvent evt) {
        fireValueChange();
    }

    private void DetailPrintHCPointsActionPerformed(ActionEvent evt) {
        fireValueChange();
    }

    /**
     * Уведомление о изменении значения.
     */
    private void fireValueChange() {
        // applyToValue(null) builds a new object from the current boxes, so "don't care" boxes
        // leave that field at the constructor's default. Because the old value is null,
        // PropertyChangeSupport does not suppress the event as unchanged.
        firePropertyChange(PROPERTY_ELEMENT_VALUE, null, applyToValue(null));
    }

    /**
     * Установка режима для трёхсостояниных флажков.
     * @param ena true, если может быть третье состояние
     */
    private void enableTristate(boolean ena) {
        ((TristateCheckBox) DetailPrintTitle).setEnableTriState(ena);
        ((TristateCheckBox) addMoveRangeCheckBox).setEnableTriState(ena);
        ((TristateCheckBox) DetailPrintCoordinates).setEnableTriState(ena);
        ((TristateCheckBox) DetailPrintExceptions).setEnableTriState(ena);
        ((TristateCheckBox) DetailPrintHCPoints).setEnableTriState(ena);
    }

    /**
     * Перевод флажка в состояние "не важно", если текущее значение
     * не совпадает с проверяемым.
     * @param box текущий флажок
     * @param state проверяемый режим
     */
    private void mergeSelected(JCheckBox box, boolean state) {
        // Comparing against each further value means one mismatch is enough. For example,
        // coordinates true, true, false loads as selected, stays selected for the second value,
        // and turns to "don't care" at the third.
        if (box.isSelected() != state) {
            ((TristateCheckBox) box).setState(TriState.TRI_DONT_CARE);
        }
    }

    /**
     * Проверка на "фиксированный" флаг.
     * @param box флаг
     * @return true, если это не в состоянии "не важно"
     */
    private boolean fixedValue(JCheckBox box) {
        // A null state counts as not fixed, the same as "don't care", so applyToValue skips that
        // field.
        TriState state = ((TristateCheckBox) box).getState();
        return state != null && state != TriState.TRI_DONT_CARE;
    }

    /**
     * Set new value from val to panel elements.
     * @param val new value
     */
    @Override
    public void putNewValue(Object val) {
        // Tristate mode is turned off first, so a single value is shown as plain on/off boxes and
        // any earlier "don't care" state is replaced by setSelected.
        enableTristate(false);
        // val must be a DiagramElements; any other type throws ClassCastException, and null throws
        // NullPointerException on the first getter.
        DiagramElements elem = (DiagramElements) val;
        DetailPrintTitle.setSelected(elem.isTitle());
        addMoveRangeCheckBox.setSelected(elem.isAddMoveRange());
        DetailPrintCoordinates.setSelected(elem.isCoordinates());
        DetailPrintExceptions.setSelected(elem.isExceptions());
        DetailPrintHCPoints.setSelected(elem.isHcPoints());
    }

    /**
     * Merge new value to panel elements.
     * @param val new value
     */
    @Override
    public void putNewValue(Object[] val) {
        // The first element is loaded with tristate off, and tristate is enabled only afterwards
        // for merging. An empty array throws ArrayIndexOutOfBoundsException here.
        putNewValue(val[0]);
        enableTristate(true);
        // The cast needs an array whose runtime type is DiagramElements[], not just an Object[]
        // holding DiagramElements.
        DiagramElements[] elem = (DiagramElements[]) val;
        // Merging starts at index 1 because element 0 is already in the boxes.
        for (int ct = 1; ct < elem.length; ct++) {
            mergeSelected(DetailPrintTitle, elem[ct].isTitle());
            mergeSelected(addMoveRangeCheckBox, elem[ct].isAddMoveRange());
            mergeSelected(DetailPrintCoordinates, elem[ct].isCoordinates());
            mergeSelected(DetailPrintExceptions, elem[ct].isExceptions());
            mergeSelected(DetailPrintHCPoints, elem[ct].isHcPoints());
        }
    }

    /**
     * Transfer value from panel elements to val, creating a new
     * value, if val is null.
     * @param val existing value or null
     * @return val if not null, or newly created val
     */
    @Override
    public Object applyToValue(Object val) {
        DiagramElements elem = (DiagramElements) val;
        // Given a non-null val, the caller's object is changed in place and returned. Only null
        // leads to a new instance.
        if (elem == null) {
            elem = new DiagramElements(1);
        }
        // Each field is written only when its box is fixed, so a "don't care" box keeps the
        // target's own value. When the panel edits several values, this lets each one keep the
        // fields that differed.
        if (fixedValue(DetailPrintTitle)) {
            elem.setTitle(DetailPrintTitle.isSelected());
        }
        if (fixedValue(addMoveRangeCheckBox)) {
            elem.setAddMoveRange(addMoveRangeCheckBox.isSelected());
        }
        if (fixedValue(DetailPrintCoordinates)) {
            elem.setCoordinates(DetailPrintCoordinates.isSelected());
        }
        if (fixedValue(DetailPrintExceptions)) {
            elem.setExceptions(DetailPrintExceptions.isSelected());
        }
        if (fixedValue(DetailPrintHCPoints)) {
            elem.setHcPoints(DetailPrintHCPoints.isSelected());
        }
        return elem;
    }

    @Override
    public String getDialogTitle() {
        return null;
    }

    /**
     * Nothing is reset, so the boxes keep their last loaded or clicked states until putNewValue is
     * called again.
     */
    @Override
    public void resetValue() {
    }
}
