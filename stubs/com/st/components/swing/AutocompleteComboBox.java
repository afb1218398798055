// Plain stand-in for the host application.
package com.st.components.swing;

import com.st.components.util.StringSearchable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * An editable combo box whose list holds the entries of a {@link StringSearchable} that contain
 * the typed text. Each change of the text narrows the list, then fires the box's action.
 */
@SuppressWarnings("serial")
public class AutocompleteComboBox extends JComboBox<String> {

  private final StringSearchable searchable;
  private boolean showPopup = true;
  /** Set while the list is rebuilt, so the editor changes it causes are not taken as typing. */
  private boolean updating;
  /** Set while an update is queued, so one edit (e.g. remove then insert) gives one update. */
  private boolean pending;

  public AutocompleteComboBox(StringSearchable searchable) {
    this.searchable = searchable;
    setEditable(true);
    getTextField().getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        textChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        textChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  /** Whether the list pops up after each change of the text. */
  public void showPopupOnUpdate(boolean show) {
    showPopup = show;
  }

  /** Puts the text in the editor. */
  public void force(String text) {
    getEditor().setItem(text);
  }

  /** Reloads the list from the searchable for the current text, without firing an action. */
  public void init() {
    reload();
  }

  private JTextComponent getTextField() {
    return (JTextComponent) getEditor().getEditorComponent();
  }

  /**
   * The document cannot be changed while it notifies, so the list is rebuilt later.
   */
  private void textChanged() {
    if (!updating && !pending) {
      pending = true;
      SwingUtilities.invokeLater(this::update);
    }
  }

  private void update() {
    pending = false;
    reload();
    if (showPopup && isShowing()) {
      setPopupVisible(false);
      if (getItemCount() > 0) {
        setPopupVisible(true);
      }
    }
    fireActionEvent();
  }

  /**
   * Replaces the model with the matching entries; the typed text stays the selected item, so the
   * editor keeps it.
   */
  private void reload() {
    String text = getTextField().getText();
    DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
    model.addAll(searchable.search(text));
    model.setSelectedItem(text);
    updating = true;
    try {
      setModel(model);
    } finally {
      updating = false;
    }
  }
}
