/*
 * A Swing panel with one Select button that opens a file chooser offering an nData filter. A
 * chosen file is read through ndio into an ndata. If that yields data, the panel stamps the file
 * name on it and shows it in a new ndtool_frame. The document base given to the constructor is
 * only stored here and handed on to each frame it opens.
 */
package jy.nd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

// --------------------------------------------------------------------------
public class ndchoose extends JPanel implements ActionListener {

  private URL doc_base;

  final JFileChooser fc = new JFileChooser();

  private File file_choice;
  private JButton bttn;
  private ndio nd_io;

// --------------------------------------------------------------------------
  public ndchoose( URL url) {
    fc.addChoosableFileFilter( new FileNameExtensionFilter( "nData files", "nd"));
    doc_base = url;
    init_components();
    // A single ndio reader is kept and reused for every file chosen from this panel.
    nd_io = new ndio(); }

// --------------------------------------------------------------------------
  private void init_components() {

    bttn = new JButton();
    bttn.setText("Select");
    bttn.addActionListener( this);

    JPanel p1 = new JPanel();
    p1.setPreferredSize( new Dimension( 100, 40));
    p1.setBackground( Color.white);

    JPanel p2 = new JPanel();
    p2.add( bttn);
    p2.setBackground( Color.white);

    JLabel label0 = new JLabel( "Open an nData file:");

    JPanel p3 = new JPanel();
    p3.setBackground( Color.white);
    p3.add( label0);

    JPanel p0 = new JPanel();
    p0.setLayout( new BorderLayout());
    p0.add( p3, BorderLayout.NORTH);
    p0.add( p2, BorderLayout.CENTER);

    this.setLayout( new BorderLayout());
    this.add( p1, BorderLayout.NORTH);
    this.add( p0, BorderLayout.CENTER);
  }

// --------------------------------------------------------------------------
  public void actionPerformed( ActionEvent e) {
    // Only clicks on the Select button are handled; this panel registers itself only on that
    // button.
    if ( e.getSource().equals( bttn)) {
      // The open dialog is modal, so this call returns only once the user has chosen or cancelled;
      // any result other than APPROVE_OPTION does nothing.
      int returnVal = fc.showOpenDialog( this);
      if ( returnVal == JFileChooser.APPROVE_OPTION) {
        file_choice = fc.getSelectedFile();
        ndata t_all = null;
        try{
          // read_nd takes a URL, so the File is turned into a file URI and then a URL; that step
          // may throw MalformedURLException.
          t_all = nd_io.read_nd( file_choice.toURI().toURL()); }
        catch ( MalformedURLException e1) {
          System.out.println( "ndchoose.java:  Bad URL"); }
        // A null here, whether from the caught exception or from read_nd itself, means no window
        // is opened.
        if ( t_all != null) {
//  Fill in the filename.
          t_all.set_filename( file_choice.getName());
          // Each accepted file gets its own new frame, so repeated selections open several frames
          // side by side.
          ndtool_frame nt = new ndtool_frame( t_all, doc_base);
          nt.pack();
          nt.setVisible( true); }}}
  }

// --------------------------------------------------------------------------
}
