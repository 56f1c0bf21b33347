/*
 * Shows a query's result list in its own window and sends the user's actions on it back to the
 * server through the PlistThread that created it. That thread drives the window. It constructs it,
 * sets the progress range and value, clears the rows and passes the label text to initLabels as
 * packets arrive. The rows are PlistData entries in plistModel, whose vector the table reads
 * through an automatic row sorter and colours per row. Menu actions, key events and closing all
 * lead to outgoing packets: a new query stops a running read, and clearAll tells the thread to
 * close and unlinks the window from the applet.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PlistTable extends javax.swing.JFrame {

    /**
     * Supplies the code base, token parsing, the key-forwarding thread and the plistWin and
     * parentLid references that clearAll resets.
     */
    protected PromosPlistApplet applet;// Applet context
    protected PlistTableModel plistModel;
    /**
     * Connection used for this window's responses; clearAll sets it to null after handing it to
     * the applet to close.
     */
    PlistThread thrdL; // thread
    /**
     * Latest query dialog; PlistThread hands box data packets to it while it is set and skips them
     * while it is null.
     */
    PlistNew pNewDlg;
    /**
     * Background of the number column: cLightGrey normally, cDarkGrey when the cell is selected.
     */
    Color cLightGrey;
    Color cDarkGrey;
    /**
     * Header texts of the four columns, filled in by initLabels from the first four tokens of the
     * label text.
     */
    public String HdCol1Nr = "";
    public String HdCol2BMO = "";
    public String HdCol3Zusatz = "";
    public String HdCol4DMS = "";
    /**
     * Title for the about dialog, taken from the about menu text in initLabels.
     */
    public String InfoPlist = "";
    Vector<String> vAdd = null;
    Vector<String> vFil = null;
    /**
     * True from a show-0 window packet until the show-1 packet, that is while rows of a query are
     * still arriving.
     */
    public boolean bReading = false;
    /**
     * Set when a new query is started mid-read, so the reader stops moving the progress bar; the
     * next show-0 packet clears it.
     */
    public boolean bStopped = false;
    
    /** Creates new form */
    public PlistTable(PromosPlistApplet refapp, PlistThread thrd) {
        applet = refapp;
        thrdL = thrd;
        
        cLightGrey = new Color(230,230,230);
        cDarkGrey = new Color(130,130,130);
        plistModel = new PlistTableModel();
        vAdd = new Vector<String>();
	    vFil = new Vector<String>();
        
        initComponents();
        String imageString = "promosplist.jpg";

        try {
            // The whole code base is lower-cased and then cut just before its last "lib/" when
            // that occurs past index 1. For example, a code base ending in /app/lib/ gives
            // /app/img/promosplist.jpg.
            String s = applet.getCodeBase().toString();
            s = s.toLowerCase();
            int n = s.lastIndexOf("lib/");
            if(n > 1)
                s = s.substring(0, n);
            URL url = new URL(s + "img/" + imageString);
            iconCanvas = new PromosPImgCanvas(url, PromosPImgCanvas.CENTER, applet);
        } catch (MalformedURLException murle) {
            iconCanvas = null;
            System.err.println("PlistTable: Error opening image: " + murle);
        }
	    System.err.println("PlistTable: opening image OK: ");
        // If the URL was malformed, iconCanvas is null here and this line throws, so the window is
        // never shown.
        setIconImage(iconCanvas.image);

        // pack lays out the components, then the fixed size of 1000 by 600 replaces the packed
        // size; the window appears as soon as it is constructed.
        pack();
        setLocation(200, 50);
        setSize(1000,600);
        setVisible(true);
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jScrollPane1 = new javax.swing.JScrollPane();

        // Table subclass that colours cells per row. Column 0 uses fixed greys that follow the
        // selection. The other columns always take the row's colorB2 as background, selected or
        // not, and colorT1 to colorT3 as text colour for columns 1 to 3.
        jTable1 = new JTable() {
         @Override
         public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) 
         {
             Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
             // the row index is a view index; the colors belong to the model row
             PlistData pa = plistModel.data.elementAt(convertRowIndexToModel(rowIndex));
             boolean bSel = this.isCellSelected(rowIndex, vColIndex);
             if (vColIndex == 0) {
                 if (!bSel)
                     c.setBackground(cLightGrey); // row color for Col 0
                 else
                     c.setBackground(cDarkGrey);
             }
             else {
                 c.setBackground(pa.colorB2);
                 if (vColIndex == 1)
                     c.setForeground(pa.colorT1);
                 else if (vColIndex == 2)
                     c.setForeground(pa.colorT2);
                 else if (vColIndex == 3)
                     c.setForeground(pa.colorT3);
             }
             return c;
         }
        };
        
        jProgressBar1 = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();

        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        newMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        LoginMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        contentsMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        // Closing through the title bar still runs formWindowClosing, so the close packet is sent
        // before the frame is disposed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Plist");
        setForeground(java.awt.Color.lightGray);
        setName("grid"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        // Key events on the frame and on the table are forwarded the same way, with subtype 0 for
        // pressed, 1 for released and 2 for typed.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                formKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                formKeyTyped(evt);
            }
        });

	    // The sorter is created when the model is set on the next line, so view row indices can
	    // differ from model indices. All columns are Strings, so sorting is textual and "10" comes
	    // before "9".
	    jTable1.setAutoCreateRowSorter(true);
        jTable1.setModel(plistModel);
        jTable1.setName("Plist"); // NOI18N
        // Columns must stay in place because prepareRenderer and ChangeColHdrName address them by
        // view index, which matches the model index only without reordering.
        jTable1.getTableHeader().setReorderingAllowed(false);
        JTableHeader header = jTable1.getTableHeader();
        Font boldFont = header.getFont().deriveFont(Font.BOLD);
        // The default header renderer is kept and wrapped, so only the font changes and its other
        // styling stays.
        final TableCellRenderer headerRenderer = header.getDefaultRenderer();
        header.setDefaultRenderer(new TableCellRenderer(){
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                comp.setFont(boldFont);
                return comp;
            }
        });
        jTable1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTable1KeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jTable1KeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTable1KeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);
        
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Reading Nr..."); // NOI18N

        // Default German menu texts; initLabels replaces them when the server's label text carries
        // menu names.
        fileMenu.setText("Datei");
        newMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
        newMenuItem.setText("Neue Abfrage ...");
        newMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(newMenuItem);

        fileMenu.add(jSeparator3);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        editMenu.setText("Bearbeiten");

        LoginMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_L, java.awt.event.InputEvent.CTRL_MASK));
        LoginMenuItem.setText("Benutzeranmeldung");
        LoginMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LoginMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(LoginMenuItem);

        menuBar.add(editMenu);

        helpMenu.setText("?");

        contentsMenuItem.setText("Hilfe");
        // The help entry stays disabled; initLabels only changes its text.
        contentsMenuItem.setEnabled(false);
        helpMenu.add(contentsMenuItem);
        aboutMenuItem.setText("Info \u00fcber pList");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);
        
        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        //<editor-fold defaultstate="collapsed" desc="Layout-Code">
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The progress bar stretches in a row under the table with the count label to its right,
        // and the table takes the remaining height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addContainerGap())
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 506, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jProgressBar1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );
        //</editor-fold>
        
        getAccessibleContext().setAccessibleParent(this);

        pack();
    }//GEN-END:initComponents

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_exitMenuItemActionPerformed
    {//GEN-HEADEREND:event_exitMenuItemActionPerformed
        clearAll();
        dispose();
        applet.plistWin = null;
    }//GEN-LAST:event_exitMenuItemActionPerformed
    public void clearPList() {
        // The model vector is locked while cleared so the reader thread cannot add rows at the
        // same time; the table is told that the rows are gone.
        synchronized(plistModel.data) {
            plistModel.data.removeAllElements();
        }
        plistModel.fireTableDataChanged();
    }
    /**
     * Shows or hides the progress bar and its number label together; PlistThread shows them when a
     * query starts and hides them when it ends.
     */
    public void setProgressBarVis(boolean bVis) {
        jProgressBar1.setVisible(bVis);
        jLabel1.setVisible(bVis);
    }
    /**
     * The label shows the raw value, not a percentage: value 42 shows "42" whatever the maximum
     * is.
     */
    public void setProgressBarVal(int setVal) {
        jProgressBar1.setValue(setVal);
        jLabel1.setText(Integer.toString(setVal));
    }
    /**
     * Also resets the label to "0", since a new read starts from zero.
     */
    public void setProgressBarMin(int setMin) {
        jProgressBar1.setMinimum(setMin);
        jLabel1.setText("0");
    }
    public void setProgressBarMax(int setMax) {
        jProgressBar1.setMaximum(setMax);
    }
    
    /**
     * Counts rows through the row sorter, that is the rows in the view.
     */
    public int getRowCount() {
    	return jTable1.getRowCount();
    }
    
    /**
     * col_index is a view column index; because reordering is switched off it matches the model
     * column.
     */
    public void ChangeColHdrName(JTable table, int col_index, String col_name){
        table.getColumnModel().getColumn(col_index).setHeaderValue(col_name);
    }

    /**
     * An empty title falls back to the default "Plist".
     */
    public void setTitlePlist(String sTit) {
        if (sTit.equals(""))
            setTitle("Plist");
        else
            setTitle(sTit);
    }
        
    /**
     * Reads the '|'-separated text of a window packet in a fixed order. First come four column
     * headers. Then, optionally, the file, new, exit, edit, login, help, contents and about menu
     * texts. Last comes a title prefix that is joined with the third header.
     */
    public void initLabels(String title) {
        StringTokenizer st = new StringTokenizer(title, "|");// ColHeaderName,
        //Token 1: Col1HdrNr 1; Token 2: Col2HdrName 1)BMO; Token 3: Col3HdrName 2)Zusatz;
        //Token 4: Col3HdrName 3)DMS Name; then MenuNames
        String s = applet.nextTok(st);
        HdCol1Nr = s;
        ChangeColHdrName(jTable1, 0, HdCol1Nr);
        s = applet.nextTok(st);
        HdCol2BMO = s;
        ChangeColHdrName(jTable1, 1, HdCol2BMO);
        s = applet.nextTok(st);
        HdCol3Zusatz = s;
        ChangeColHdrName(jTable1, 2, HdCol3Zusatz);
        s = applet.nextTok(st);
        HdCol4DMS = s;
        ChangeColHdrName(jTable1, 3, HdCol4DMS);
        // Widths are set right after the headers. Only the shares of the four existing columns are
        // used, because the loop runs over the table's column count.
        setPreferredColumnWidths(new double[] {0.0, 0.5, 0.1, 0.5, 0.0});
        
        // An empty token here ends parsing, so the menus keep their current texts and the title
        // stays unchanged.
        s = applet.nextTok(st);
        if (s.equals(""))
            return;
        fileMenu.setText(s);
        s = applet.nextTok(st);
        newMenuItem.setText(s);

        s = applet.nextTok(st);
        exitMenuItem.setText(s);
        s = applet.nextTok(st);
        editMenu.setText(s);
        s = applet.nextTok(st);
        LoginMenuItem.setText(s);

        s = applet.nextTok(st);
        helpMenu.setText(s);
        s = applet.nextTok(st);
        contentsMenuItem.setText(s);
        s = applet.nextTok(st);
        aboutMenuItem.setText(s);
        InfoPlist = s;
        s = applet.nextTok(st);
        // The argument always contains " - ", so this call always sets the given title rather than
        // the default.
        setTitlePlist(s + " - " +HdCol3Zusatz);
    }

    /**
     * Shares are normalised by their sum over the table's columns and applied to the frame's
     * preferred width; column 0 is fixed at 40 pixels with a maximum of 80. With shares 0, 0.5,
     * 0.1 and 0.5 the sum is 1.1, so a width of 1000 gives 454, 90 and 454.
     */
    public void setPreferredColumnWidths(double[] percentages) {
        Dimension tableDim = getPreferredSize();
        double total = 0.0;

        for (int i = 0; i < jTable1.getColumnModel().getColumnCount(); i++) {
            total += percentages[i];
        }
    
        for (int i = 0; i < jTable1.getColumnModel().getColumnCount(); i++) {
            TableColumn column = jTable1.getColumnModel().getColumn(i);
            if (i == 0) {
                column.setPreferredWidth(40);
                column.setMaxWidth(80);
            } else {
                column.setPreferredWidth((int)(tableDim.width*(percentages[i]/total)));
            }
        }
    }
    /**
     * Runs the full teardown, so the server is told that the window closed.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        clearAll();
        dispose();
    }//GEN-LAST:event_formWindowClosing

    private void newMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newMenuItemActionPerformed
        // A query still being read is stopped on the server before a new query
        // dialog is opened; bStopped keeps the progress bar still for rows that still arrive.
        if(bReading) {
            sendResp(GCONST.TYPE_PLIST_STOP, "", "");
            bStopped = true;
            setCursor(Cursor.getDefaultCursor());
        }
        // A fresh dialog replaces any earlier one, so box data packets from now on go to this
        // instance.
        pNewDlg = new PlistNew(this, true);
        pNewDlg.setLocation(getLocation().x + 50, getLocation().y + 50);
        pNewDlg.setVisible(true);
    }//GEN-LAST:event_newMenuItemActionPerformed

    private void LoginMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_EditMenuItemActionPerformed
        // Sends a synthetic Ctrl+L key press, the same as typing the login shortcut, instead of
        // opening a login dialog here.
        applet.threadM.sendKey(0, 'L', InputEvent.CTRL_MASK, KeyEvent.VK_L);
    }//GEN-LAST:event_EditMenuItemActionPerformed

    private void jTable1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTable1KeyPressed
        applet.threadM.sendKey(0, evt.getKeyChar(), evt.getModifiers(), evt.getKeyCode());
    }//GEN-LAST:event_jTable1KeyPressed

    private void jTable1KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTable1KeyReleased
        applet.threadM.sendKey(1, evt.getKeyChar(), evt.getModifiers(), evt.getKeyCode());
    }//GEN-LAST:event_jTable1KeyReleased

    private void jTable1KeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTable1KeyTyped
        applet.threadM.sendKey(2, evt.getKeyChar(), evt.getModifiers(), evt.getKeyCode());
    }//GEN-LAST:event_jTable1KeyTyped

    private void formKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyTyped
        applet.threadM.sendKey(2, evt.getKeyChar(), evt.getModifiers(), evt.getKeyCode());
    }//GEN-LAST:event_formKeyTyped

    private void formKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyReleased
        applet.threadM.sendKey(1, evt.getKeyChar(), evt.getModifiers(), evt.getKeyCode());
    }//GEN-LAST:event_formKeyReleased

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        applet.threadM.sendKey(0, evt.getKeyChar(), evt.getModifiers(), evt.getKeyCode());
    }//GEN-LAST:event_formKeyPressed
    
    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        // The about dialog opens 50 pixels right of and below this window and is titled with
        // InfoPlist.
        PlistAbout pa = new PlistAbout(this, applet, true);
        pa.setLocation(getLocation().x + 50, getLocation().y + 50);
        pa.setTitle(InfoPlist);
        pa.setVisible(true);
    }//GEN-LAST:event_aboutMenuItemActionPerformed
    
    /**
     * Joins the addendum and filter into one text, so "abc" and "xyz" become "abc |xyz". It is
     * sent with id 0 and the window's current position and size.
     */
    public void sendResp(int subtype, String sZus, String sFil) {
        String s = sZus + " |" + sFil;
        thrdL.sendPlistResponce(subtype, 0, s, getLocation().x, getLocation().y, getWidth(), getHeight());
    }
    
    /**
     * Order matters. The close packet goes out while thrdL is still set. Then the window and the
     * applet's references to it are cleared. Last, the thread is detached from the window and
     * handed to the applet.
     */
    public void clearAll() {
        try {
            thrdL.sendCloseThreadL();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        setVisible(false);
        dispose();
        applet.plistWin = null;
        // parentLid goes into the request line that PlistThread.run builds, so it is reset
        // together with the window.
        applet.parentLid = 0;
        if (thrdL != null) {
            thrdL.plistWinT = null;
            applet.closeLThreadFrame(thrdL);
            thrdL = null;
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem LoginMenuItem;
    private javax.swing.JMenu editMenu;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JTable jTable1;
    private javax.swing.JLabel jLabel1;

    private javax.swing.JMenuBar menuBar;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem contentsMenuItem;
    private javax.swing.JMenuItem aboutMenuItem;
    // End of variables declaration//GEN-END:variables
    /** The image used as the window icon.
     */
    PromosPImgCanvas iconCanvas = null;

    
}
