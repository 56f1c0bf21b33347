/*
 * Shows a dialog with two editable combo boxes for choosing an addendum and a filter for a new
 * list in the owning PlistTable. The choices come from the table's vAdd and vFil caches. On first
 * open, if vAdd is empty, the table is asked to request both lists, and each reply comes back
 * through readShape, which adds the text to the cache and to the box. Typing narrows a box to
 * cache entries that start with the typed text. OK, or Enter in either box or on the OK button,
 * leads to askNewPlist, which sends the request and disposes the dialog; Cancel only disposes it.
 */
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.IOException;

import javax.swing.JTextField;

public class PlistNew extends javax.swing.JDialog {

    /**
     * Owning table, cast from the parent; it is set to null when the dialog closes, so no handler
     * here may run after that.
     */
    PlistTable pListTab;

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JComboBox<Object> jComboBoxAdd;
    private javax.swing.JComboBox<Object> jComboBoxFil;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;

    /**
     * The parent must be a PlistTable, or the cast throws ClassCastException. Each box starts with
     * an empty-text entry, so the initial selection reads as an empty string.
     */
    public PlistNew(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        pListTab = (PlistTable) parent;
        initComponents();
        jComboBoxAdd.addItem(makeObj(""));
        jComboBoxFil.addItem(makeObj(""));
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jComboBoxAdd = new javax.swing.JComboBox<>();
        // On Enter, the typed text is made the selection first, so askNewPlist, which reads
        // getSelectedItem, sees what was typed rather than an older item.
        jComboBoxAdd.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (e.getSource().equals(PlistNew.this.jComboBoxAdd.getEditor().getEditorComponent())) {
                        String s = ((JTextField) PlistNew.this.jComboBoxAdd.getEditor().getEditorComponent()).getText();
                        PlistNew.this.jComboBoxAdd.setSelectedItem(s);
                        askNewPlist();
                    }
                }
            }
        });
        jComboBoxAdd.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Arrow keys and Enter are skipped so moving through or accepting the popup does
                // not rebuild it.
                if ((e.getKeyCode() != KeyEvent.VK_UP)
                        && (e.getKeyCode() != KeyEvent.VK_DOWN)
                        && (e.getKeyCode() != KeyEvent.VK_ENTER)) {
                    // Rebuilds the items from the full vAdd cache, keeping case-sensitive prefix
                    // matches; an empty prefix keeps all. Typing "ab" with cache ["abc", "xab"]
                    // leaves only "abc".
                    String prefix = jComboBoxAdd.getEditor().getItem().toString();
                    jComboBoxAdd.removeAllItems();
                    int st = 0;
                    for (int i = 0; i < pListTab.vAdd.size(); i++) {
                        if (pListTab.vAdd.get(i).startsWith(prefix)) {
                            jComboBoxAdd.addItem(pListTab.vAdd.get(i));
                            st++;
                        }
                    }
                    // removeAllItems can change the editor text, so the typed prefix is restored.
                    // Hiding and then showing the popup resizes it to the new item count, and it
                    // stays hidden when nothing matches.
                    jComboBoxAdd.getEditor().setItem(prefix);
                    jComboBoxAdd.hidePopup();
                    if (st != 0) {
                        jComboBoxAdd.showPopup();
                    }
                }
            }
        });
        jComboBoxFil = new javax.swing.JComboBox<>();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("DMS-Names");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                WinOpened_IniCombos(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });
        jButtonOK.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButtonOKKeyPressed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabel1.setText("DMS-Addendum");

        jLabel2.setText("DMS-Filter");

        jComboBoxAdd.setEditable(true);
        jComboBoxAdd.setToolTipText("Zusatz");
        jComboBoxAdd.setAutoscrolls(true);
        jComboBoxFil.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (e.getSource().equals(PlistNew.this.jComboBoxFil.getEditor().getEditorComponent())) {
                        String s = ((JTextField) PlistNew.this.jComboBoxFil.getEditor().getEditorComponent()).getText();
                        PlistNew.this.jComboBoxFil.setSelectedItem(s);
                        askNewPlist();
                    }
                }
            }
        });
        // Same Enter and prefix-filter handling as the addendum box, applied to the vFil cache.
        jComboBoxFil.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if ((e.getKeyCode() != KeyEvent.VK_UP)
                        && (e.getKeyCode() != KeyEvent.VK_DOWN)
                        && (e.getKeyCode() != KeyEvent.VK_ENTER)) {
                    String prefix = jComboBoxFil.getEditor().getItem().toString();
                    jComboBoxFil.removeAllItems();
                    int st = 0;
                    for (int i = 0; i < pListTab.vFil.size(); i++) {
                        if (pListTab.vFil.get(i).startsWith(prefix)) {
                            jComboBoxFil.addItem(pListTab.vFil.get(i));
                            st++;
                        }
                    }
                    jComboBoxFil.getEditor().setItem(prefix);
                    jComboBoxFil.hidePopup();
                    if (st != 0) {
                        jComboBoxFil.showPopup();
                    }
                }
            }
        });
        jComboBoxFil.setEditable(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The combo boxes have minimum width 0, preferred width 170 and no upper limit, so they
        // absorb extra width while the buttons keep theirs.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 146, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jComboBoxAdd, 0, 170, Short.MAX_VALUE)
                                        .addComponent(jLabel2)
                                        .addComponent(jComboBoxFil, 0, 170, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jButtonOK)
                                        .addComponent(jButtonCancel))
                                .addContainerGap())
        );

        // Gives both buttons the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jButtonCancel, jButtonOK});

        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jButtonCancel)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jComboBoxAdd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addComponent(jButtonOK)))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel2)))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxFil, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Builds the dialog on the event dispatch thread with a new JFrame as parent, and exits the
     * JVM when its window is closing.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                PlistNew dialog = new PlistNew(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
            }
        });
    }


    /**
     * Wraps text in an object whose toString returns it. JComboBox displays items by toString and
     * askNewPlist reads them the same way, so these wrappers and the plain strings added in
     * WinOpened_IniCombos behave alike.
     */
    private Object makeObj(final String item) {
        return new Object() {
            public String toString() {
                return item;
            }
        };
    }

    /**
     * Reads one list entry: a byte and a short that are only skipped, then an unsigned 16-bit
     * length and that many bytes, decoded with the platform default charset. The type picks which
     * cache and box receive the text; any other type consumes the record and stores nothing.
     */
    public void readShape(int type, DataInputStream is) throws IOException {
        is.readUnsignedByte();
        is.readUnsignedShort();
        int size = is.readUnsignedShort();
        byte[] buffer = new byte[size];
        is.readFully(buffer);
        String textIn = new String(buffer);

        if (type == GCONST.TYPE_PLISTBOXAD)
        {
            pListTab.vAdd.add(textIn);

            jComboBoxAdd.addItem(makeObj(textIn));
        } else if (type == GCONST.TYPE_PLISTBOXFL)
        {
            pListTab.vFil.add(textIn);

            jComboBoxFil.addItem(makeObj(textIn));
        }
    }


    /**
     * Reads both selections, using an empty string for null, and makes the addendum the table
     * title.
     */
    private void askNewPlist() {
        Object ob;
        String sNewZusatz = "";
        String sNewFilter = "";
        ob = jComboBoxAdd.getSelectedItem();
        if (ob != null) {
            sNewZusatz = ob.toString();
        }
        pListTab.setTitlePlist(sNewZusatz);
        ob = jComboBoxFil.getSelectedItem();
        if (ob != null) {
            sNewFilter = ob.toString();
        }

        // The table is cleared and shows a wait cursor before the request is sent, so rows for the
        // new list are not mixed with old ones.
        pListTab.clearPList();
        pListTab.repaint();
        pListTab.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        pListTab.sendResp(GCONST.TYPE_PLIST_NEW, sNewZusatz, sNewFilter);


        // Clearing the table's reference lets it open a fresh dialog next time. pListTab is nulled
        // last because the steps before still use it.
        pListTab.pNewDlg = null;
        this.dispose();
        pListTab = null;

    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        askNewPlist();

    }

    /**
     * Closes without sending anything, using the same teardown order as askNewPlist.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        pListTab.pNewDlg = null;
        this.dispose();
        pListTab = null;
    }

    /**
     * Enter while OK has focus acts like a click.
     */
    private void jButtonOKKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            askNewPlist();
        }
    }

    /**
     * Runs when the window first opens. Only vAdd's size decides the path: a non-empty cache fills
     * both boxes from vAdd and vFil; otherwise the table requests both lists, and the replies
     * arrive through readShape.
     */
    private void WinOpened_IniCombos(java.awt.event.WindowEvent evt) {
        if (pListTab.vAdd.size() > 0) {
            for (int i = 0; i < pListTab.vAdd.size(); i++) {
                jComboBoxAdd.addItem(pListTab.vAdd.get(i));
            }
            for (int i = 0; i < pListTab.vFil.size(); i++) {
                jComboBoxFil.addItem(pListTab.vFil.get(i));
            }
        } else {
            pListTab.sendResp(GCONST.TYPE_PLIST_INI_ADD, "", "");
            pListTab.sendResp(GCONST.TYPE_PLIST_INI_FIL, "", "");
        }

    }
}
