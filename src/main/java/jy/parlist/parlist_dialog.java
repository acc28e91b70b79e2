/*
 * Builds a modal Swing dialog that shows each parlist entry as one row of name label, value text
 * field and unit label, and writes the edited values back into that same parlist when the Enter
 * button is pressed. The constructor reads names, values, units and flags through the parlist
 * index getters, and disables fields whose flag is not 1. actionPerformed applies values only for
 * the Enter button and hides the dialog on either button. Cancel and the window close box hide it
 * without changing the parlist.
 */
package jy.parlist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**-------------------------------------------------------
 * 
 *    a JDialog for using parlist
 *
 --------------------------------------------------------*/

public class parlist_dialog extends JDialog implements ActionListener {
       /**
        * Always false here, so the three padding panels keep their default background; setting it
        * to true tints them.
        */
       private boolean colorflag=false;
       private JPanel pantop,pan_nor,pan_east,pan_west;

       private JPanel parlist, panbut;                      
       private JButton       tbutton_enter, tbutton_cancel;
    
       /**
        * Taken once from plist.get_n(); the three component arrays are indexed in parallel, so row
        * i shows parlist entry i.
        */
       private int npar;
       private JLabel[] plabel;
       private JTextField [] pfield;
       private JLabel [] ulabel;       // unit
       /**
        * The caller's own parlist object, so the values written by update_plist are seen by the
        * caller after the modal dialog returns.
        */
       private parlist plist;

       /**
        * Returns a fixed string and reads none of the dialog's fields.
        */
       public String getValidatedText()
         {
               return "dummytext";
         }

    /* **************************************************************
     *   constructor
     *    plist : parameter list, used to set up parameter names and values
     *    title    title given by user
     */
        public parlist_dialog(Frame sframe, parlist plist, String title)
        {
               // Modal, so a caller's setVisible(true) blocks until clearAndHide hides the dialog.
               super(sframe,true);    // this dialog block underlying frame

               setTitle(title);
         
               // copy plist to local
                
                this.plist=plist;
                npar=plist.get_n();

               plabel = new JLabel[npar];
               pfield  = new JTextField[npar];
               ulabel  = new JLabel[npar];
               for (int i=0;i<npar;i++) {
                  plabel[i]   = new JLabel(plist.get_nth_name(i));
                  pfield[i]   = new JTextField(plist.get_nth_val(i));
                  // Pressing Enter inside a field fires an event here; actionPerformed recognises
                  // the field and ignores it, so typing Enter neither applies values nor closes
                  // the dialog.
                  pfield[i].addActionListener(this);
                  ulabel[i]   = new JLabel(plist.get_nth_unit(i));
                 // if editable flag==1, it is editable, else non-edit
                  if (plist.get_nth_flag(i)!=1) {pfield[i].setEnabled(false);}
                }

               parlist = new JPanel();
               // gather parameters
               parlist.setLayout(new GridLayout(npar,3));
               for (int i=0; i<npar; i++) {
                  parlist.add(plabel[i]);
                  parlist.add(pfield[i]);
                  parlist.add(ulabel[i]);
                }

               tbutton_enter = new JButton("Enter"); 
               tbutton_cancel = new JButton("Cancel");  
               tbutton_enter.addActionListener(this);
               tbutton_cancel.addActionListener(this);

               panbut = new JPanel();
               panbut.add(tbutton_enter);
               panbut.add(tbutton_cancel);
               
               pan_nor = new JPanel();
               pan_nor.setPreferredSize(new Dimension(0,20));
               if(colorflag){pan_nor.setBackground(Color.blue);}
               pan_east = new JPanel();
               pan_east.setPreferredSize(new Dimension(30,0));
               if(colorflag){pan_east.setBackground(Color.yellow);}               
               pan_west = new JPanel();
               pan_west.setPreferredSize(new Dimension(30,0));
               if(colorflag){pan_west.setBackground(new Color((float).60, (float).50, (float).50));}

               // JPanel pantop to contain everything
               pantop = new JPanel();
               pantop.setLayout(new BorderLayout(0,0));

               pantop.add(parlist,BorderLayout.CENTER);
               pantop.add(panbut,BorderLayout.SOUTH);
               pantop.add(pan_nor, BorderLayout.NORTH);
               pantop.add(pan_east,BorderLayout.EAST);
               pantop.add(pan_west,BorderLayout.WEST);

               setContentPane(pantop);	
               // The close box does nothing by itself; the listener below routes it to
               // clearAndHide, which behaves like Cancel.
               setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

               addWindowListener(new WindowAdapter() 
               {     
                public void windowClosing(WindowEvent e) 
                {               
                  clearAndHide();
                }
               }); 

        }

  /***************************************************************** 
   *    actionPerformed
   */

        public void actionPerformed(ActionEvent e)  {
          int ifield=-1;
          // Finds which text field fired the event; ifield stays -1 when a button fired it.
          for (int i=0;i<npar;i++){if ((e.getSource()).equals(pfield[i])) ifield=i;}
             
          if (ifield<=-1) {
           if ((e.getSource()).equals(tbutton_enter))       // enter
           { 
               update_plist ();
               clearAndHide();
           }
           else if ((e.getSource()).equals(tbutton_cancel))  // cancel
           {
              clearAndHide();
           }          
          }
        }

        public void clearAndHide()
        {
            // Only hides the dialog; it is not disposed, so the same instance can be shown again
            // with its current field text.
            setVisible(false);
        }
        
//----------------------------------------------------------
//  update parlist as set in this dialog
//
  private void update_plist ()
  {
     // Values are written back by label text, not by index: if two rows are both named "dt", both
     // writes land on the later parlist entry and the last row's text wins. Text is stored
     // unparsed, so a non-numeric entry only fails later, for example when get_ival calls
     // Integer.parseInt.
     for (int i=0;i<npar;i++) {
       plist.set_name_to_val(plabel[i].getText(),pfield[i].getText());
     }
  }
        
}       // end of parlist_dialog
