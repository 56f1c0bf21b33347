/**
 * About dialog of the Plist window: the applet's version, the Java version, the client ID and
 * the version of the server's web part.
 */
public class PlistAbout extends javax.swing.JDialog {

    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabelApp;
    private javax.swing.JLabel jLabelJava;
    private javax.swing.JLabel jLabelClient;
    private javax.swing.JLabel jLabelWeb;

    /**
     * Every label text is built here from app's fields at construction time, so later changes to
     * app do not show. initComponents must run first because it creates the labels.
     */
    public PlistAbout(java.awt.Frame parent, PromosPlistApplet app, boolean modal) {
        super(parent, modal);
        initComponents();
        jLabelApp.setText("pList " + app.versionApp);
        jLabelJava.setText("Java " + app.versJava);
        jLabelClient.setText("Client ID " + app.appletClMacAdr);
        // The web line joins versionPweb with the major and minor numbers: 14, 1 and 2 give "Web
        // 14 (1.2)".
        jLabelWeb.setText("Web " + app.versionPweb + " (" + app.versPwebMajor + "." + app.versPwebMinor + ")");
        // pack comes after the texts are set, so the dialog is sized to the finished label widths.
        pack();
    }

    private void initComponents() {

        jButtonOK = new javax.swing.JButton();
        jLabelApp = new javax.swing.JLabel();
        jLabelJava = new javax.swing.JLabel();
        jLabelClient = new javax.swing.JLabel();
        jLabelWeb = new javax.swing.JLabel();

        // Closing from the title bar disposes the dialog just as OK does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // One centred parallel group lets each row keep its own width. The sequential vertical
        // group stacks the four labels above the OK button, with gaps created automatically.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(jLabelApp)
                        .addComponent(jLabelJava)
                        .addComponent(jLabelClient)
                        .addComponent(jLabelWeb)
                        .addComponent(jButtonOK)
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(jLabelApp)
                        .addComponent(jLabelJava)
                        .addComponent(jLabelClient)
                        .addComponent(jLabelWeb)
                        .addComponent(jButtonOK)
        );
    }

    /**
     * Only this dialog is disposed; the parent window is left as it was.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        this.dispose();
    }
}
