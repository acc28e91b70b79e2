package jy.mydia;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog that shows a text area in a scroll pane of the given size.
 */
public class mydia_txt1 extends JDialog {

  public mydia_txt1(JFrame parent, JTextArea text, String title, int w, int h){
    super(parent, title);
    JScrollPane sp = new JScrollPane(text);
    // The size is set on the scroll pane, so longer text scrolls; it takes effect when the caller
    // packs.
    sp.setPreferredSize(new Dimension(w, h));
    setContentPane(sp);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }

}
