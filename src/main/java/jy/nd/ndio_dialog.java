/*
 * Shows a modal progress dialog while an nData file, named relative to a base URL, is read by an
 * ndio_worker in the background. The constructor starts the worker, and because the dialog is
 * modal the caller's setVisible(true) returns only after clearAndHide; get_nd then gives the data
 * or null, and get_cancel tells whether the user cancelled. The worker's state-change events
 * decide the outcome: success or cancel hides the dialog, while a failure keeps it open with a
 * Close button.
 */
package jy.nd;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class ndio_dialog extends JDialog implements ActionListener, PropertyChangeListener {

   
  private URL doc_base;
  
	private JPanel pan;
	private JPanel pan_grid;
	private JPanel btt_pan;

	private JLabel nd_prog_lab;
	private JButton btt1;
  
  private URL turl;             // URL for file to read
  private ndata nd;             // nData object
  private String nd_filename;   // nData filename
  private ndio_worker ndwork;   // Object to do work in background.
  
  /**
   * Set before the worker is cancelled, so the DONE handler can tell a cancel from a failure
   * without calling get(), which throws for a cancelled worker.
   */
  private boolean ndwork_cancel;     // User canceled the work
	
	private int w, h;             // Dimensions of dialog window


  //------------------ CONSTRUCTOR -----------------------//

	public ndio_dialog (Frame parent, URL tdoc_base, String fname, int w, int h)
	{
		super (parent, true);
		setTitle("Reading nData...");

    ndwork_cancel = false;
    
    doc_base = tdoc_base;
    nd_filename = fname;
    nd = null;

		//------ Create components

  	nd_prog_lab = new JLabel("-");

		btt1 = new JButton();
		btt1.setText("Cancel");
		// Enabled only after the worker is started, so Cancel always has a worker to cancel.
		btt1.setEnabled(false);
		btt1.addActionListener(this);

		//------ Layout components

		btt_pan = new JPanel();

		btt_pan.add(btt1);

		pan = new JPanel();

		pan.add(nd_prog_lab);

		pan_grid = new JPanel();
		// Four rows hold three components: a blank top spacer, the label, the button row, and an
		// empty fourth row.
		pan_grid.setLayout(new GridLayout(4,1));
		pan_grid.add(new JPanel());
		pan_grid.add(pan);
		pan_grid.add(btt_pan);
    this.w = 320;
    this.h = 128;
		pan_grid.setPreferredSize(new Dimension (this.w, this.h));

		add(pan_grid);
    
//------ Open the file

    try {
      turl = new URL(tdoc_base, fname);
    } catch (MalformedURLException e) {
      System.out.println("fname:  " + fname);
      System.out.println("ndio_frame.java:  Bad URL");
      turl = null;
      // On a bad URL no worker starts and the button stays disabled, so nd stays null.
      return;
    }
      
    ndwork = new ndio_worker (turl, nd_prog_lab);
        
    ndwork.addPropertyChangeListener(this);
    ndwork.execute();
    
    btt1.setEnabled(true);
    
		setContentPane (pan_grid);
		// The frame's close box never just hides the dialog: both listeners end the whole program.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        addWindowListener (new WindowAdapter () {
          public void windowClosing(WindowEvent e)
          {
            System.exit(0);
          }
          public void windowClosed(WindowEvent e)
          {
            System.exit(0);
          }
        });
    

	} // end of constructor


  //----------- get_nd()
  
  public ndata get_nd()
  {
    return nd;
  }
  
  
  //----------- get_cancel()
  
  public boolean get_cancel()
  {
    return ndwork_cancel;
  }
  
  
//----------------- Event listeners ---------------//


  //----------- actionPerformed()

  public void actionPerformed (ActionEvent e)
  {
    if (e.getSource().equals(btt1)) {
      // After a failure the button reads Close, so a press only hides the dialog. cancel(false)
      // does not interrupt a running task, yet the worker still reports DONE.
      if (btt1.getText().compareTo("Cancel") == 0) {
        ndwork_cancel = true;
        ndwork.cancel(false);
      }
      clearAndHide();
      
    } else {
      
      return;
    }
  }


  //----------- propertyChange()

  public void propertyChange (PropertyChangeEvent evt)
  {
    if ("progress" == evt.getPropertyName()) {
      System.out.println("  progress event (ndio_dialog)");
      
    } else if ("state" == evt.getPropertyName()) {
      
      if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
        if (ndwork_cancel) {
          nd_prog_lab.setText("Canceled");
          clearAndHide();
        } else {

          nd = null;
          try {
            // An exception from get() and a null result both count as failure.
            nd = ndwork.get();
            if (nd == null) 
              nd_prog_lab.setText("Failed while reading file.");
          } catch (Exception exc) {
            nd_prog_lab.setText("Failed to read file.");
          }

          // On failure the dialog stays visible so the message can be read, and the button becomes
          // Close.
          if (nd == null) {
            btt1.setEnabled(true);
            btt1.setText("Close");
          } else {
            // The file name is stored on the data before the dialog hides and the caller takes it.
            nd.set_filename(nd_filename);
            ArrayList <String> cs = nd.get_chan_list();
            String sxt = "";
            sxt = sxt + nd.get_ntrial() + " trials, ";
            sxt = sxt + cs.size() + " channels, ";
            sxt = sxt + ndwork.get_tot_spikes() + " spikes";
            nd_prog_lab.setText(sxt);

            clearAndHide();
          }
        }
      }
    } 
    
  }


  //----------- clearAndHide()

  public void clearAndHide()
  {
    setVisible(false);
  }
  
}
