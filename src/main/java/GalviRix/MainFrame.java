/*
 * A Swing window that lets the user pick a firmware image file and a device address, checks the
 * image's 16-byte header and CRC, finds the device, and confirms the versions with the user. It
 * then sends the image to the device in chunks of at most 4096 bytes and reboots it. Control runs
 * from the Update button through IsValidEEPROMFile, DiscoverFirmwareDevice, DisplayVesionInfo and
 * SendFirmwareDataToNetworkDevice, and each step stops the chain by returning false. The first
 * chunk goes out on the event thread, and a LongTask worker sends the rest while a 100 ms Swing
 * timer polls its status and triggers the reboot. BinBuffer, BytesSent, BytesLeftToSend, m_packet
 * and m_sFirmInfo are shared between these steps, and initComponents must run before the frame is
 * shown because it wires the listeners and creates the timer.
 */
package GalviRix;

import AlviZo.AlviZo_2;
import AlviZo.firmwareInfo;
import AlviZo.fpcpacket;

import NorvoTix.StringTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Main class for Enet Firmware Update App.
 */

public class MainFrame extends JFrame
{
    /**
     * InvalidFileException is thrown if invalid file is selected
     */
    private static class InvalidFileException extends Throwable {
            /**
             * The frame that was validating the file when the exception was raised.
             */
            private final MainFrame  frame;

        InvalidFileException(final MainFrame frame) {
            this.frame = frame;
        }
    }

    
    /**
     * Runs the rest of the transfer off the event thread through a SwingWorker. Its status code is
     * 0 while running, 1 once every byte has been sent and 2 after a transfer call fails. go()
     * resets the code and starts the worker, and the timer polls done() to learn the outcome.
     */
    protected class LongTask {
        /**
         * The whole transfer loop runs inside this constructor, so creating it from the worker's
         * construct() method is what performs the send on the background thread.
         */
        class ActualTask {
            int retValue;

            ActualTask() {
                // Clears any status left from an earlier update before the loop begins.
                statusCode = 0;
                // Continues until the remaining count reaches zero or a transfer call reports
                // failure. In the failing pass the counters are still advanced for that chunk
                // before the loop ends.
                while (BytesLeftToSend > 0 && statusCode != 2) {
                    try {
                        // Each chunk is preceded by a 25 ms pause.
                        Thread.sleep(25);

                        // Caps each chunk at 4096 bytes; with 10000 bytes left the chunks are
                        // 4096, 4096 and then 1808.
                        toSendCount = (int) ((BytesLeftToSend > 4096 ? 4096
                                : BytesLeftToSend));

                        // copy bytes from buffer to temp buffer
                        System.arraycopy(BinBuffer, (int) BytesSent, tmpBuffer,
                                0, toSendCount);

                        // send bytes
                        if ((retValue = AlviZo_2.DoNextFirmwareTransfer(
                                tmpBuffer, toSendCount)) != AlviZo_2.FPC_SUCCESS)
                            statusCode = 2;

                        // increment our sent bytes counter
                        BytesSent += toSendCount;

                        // decrement bytes left to send
                        BytesLeftToSend -= toSendCount;

                        // set our progress bar
                        sendingArguments = new Object[] {
                                BytesSent,
                                m_sFirmInfo.getLength() };
                        // Swing is touched on the event thread alone; the worker waits for it.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            // Runs on the event thread while the worker blocks in invokeAndWait,
                            // so the bar and text show this chunk's count before the next chunk
                            // starts.
                            public void run() {
                                jProgressBar1.setValue((int) BytesSent);
                                statusTextArea.setText(Sending_Message.format(sendingArguments));
                            }
                        });
                    } catch (InterruptedException ignore) {
                    } catch (InvocationTargetException ignore) {
                    }
                }
                // When the loop drains the counter to zero, status 1 tells the polling timer to go
                // on to the reboot.
                if (BytesLeftToSend == 0)
                    statusCode = 1;
            }
        }

        /**
         * Scratch buffer reused for every chunk; only its first toSendCount bytes are sent each
         * time.
         */
        byte tmpBuffer[] = new byte[4096];

        int toSendCount;

        /**
         * Kept in a field so the anonymous Runnable can read the arguments built on the worker
         * thread.
         */
        Object[] sendingArguments;

        /**
         * Volatile because the worker thread writes it and the timer reads it on the event thread.
         */
        private volatile int statusCode = 0;

        LongTask() {
        }

        /**
         * Resets the status to 0 before the worker starts, so the timer started right after cannot
         * see a 1 or 2 left from a previous update.
         */
        void go() {
            statusCode = 0;
            final SwingWorker worker = new SwingWorker() {
                public Object construct() {
                    return new ActualTask();
                }
            };
            worker.start();
        }

        /**
         * Returns 0, 1 or 2 as described for statusCode; the timer treats any nonzero value as
         * finished.
         */
        int done() {
            return statusCode;
        }
    }

    JPanel jPanelLowest = new JPanel();

    JButton ExitButton = new JButton();

    JButton UpdateButton = new JButton();

    JLabel jLabel1 = new JLabel();

    JTextField IPaddress_text = new JTextField();

    JLabel jLabel2 = new JLabel();

    JTextField Eeprom_filename_text = new JTextField();

    JLabel jLabel3 = new JLabel();

    JProgressBar jProgressBar1 = new JProgressBar();

    JLabel jLabel4 = new JLabel();

    JScrollPane jScrollPane1 = new JScrollPane();

    JTextArea statusTextArea = new JTextArea();

    JPanel jPanel1 = new JPanel();

    JButton BrowseButton = new JButton();

    /**
     * Gives anonymous listeners a reference to the frame, where `this` would mean the listener.
     */
    MainFrame mf = this;

    /**
     * The chooser opens at the root directory "/" and is kept so later browses start where the
     * last one ended.
     */
    final JFileChooser fc = new JFileChooser("/");

    /**
     * Trimmed path from the text box or the chooser; an empty value keeps the Update button
     * disabled.
     */
    String EepromBinaryImageFilename = "";

    /**
     * Trimmed address text; an empty value keeps the Update button disabled.
     */
    String IPaddress = "";

    /**
     * Holds the image bytes that follow the 16-byte header. IsValidEEPROMFile fills it and the
     * send steps read it.
     */
    byte BinBuffer[];

    /**
     * Filled with the found device's details by the search dialog, then read for the model check,
     * versions, first transfer and reboot.
     */
    fpcpacket m_packet = new fpcpacket();

    /**
     * Holds the model, firmware number, code length, CRC and image length parsed from the file
     * header.
     */
    firmwareInfo m_sFirmInfo = new firmwareInfo();

    /**
     * Bytes delivered so far; the event thread, the worker and the timer all read or write it.
     */
    long BytesSent;

    /**
     * Bytes still to deliver; the worker loop stops when it reaches zero.
     */
    long BytesLeftToSend;

    Timer timer;

    LongTask task;

    /**
     * Source of every localized label and message used by the frame.
     */
    final StringTable strings;

    /**
     * Message patterns are compiled once here and later formatted with argument arrays, such as
     * the bytes-sent and total counts.
     */
    final MessageFormat Version_Message;

    final MessageFormat Downgrade_Message;

    final MessageFormat Sending_Message;

    final MessageFormat IPnotFound_Message;

    final MessageFormat HostnotFound_Message;

    final MessageFormat Model_Message;

    /**
     * Plain localized strings for labels, buttons and status messages, read once in the
     * constructor.
     */
    final String exitText;

    final String IPText;

    final String binaryImageText;

    final String browseText;

    final String updateText;

    final String progressText;

    final String currentStatusText;

    final String titleText;

    final String connectErrorMessage;

    final String updateSuccessMessage;

    final String configuringBoxMessage;

    final String rebootNotifyMessage;

    final String inUseMessage;

    final String updateFailureMessage;

    final String invalidFileFormatMessage;

    final String ioException;

    /**
     * Loads every localized string and message pattern from the "FirmwareUpdate" table. Since
     * these fields are final, they must be assigned here. No components are laid out yet.
     */
    public MainFrame() {

        strings = new StringTable("FirmwareUpdate");

        exitText = strings.getString("IDS_EXIT");
        IPText = strings.getString("IDS_IP_OR_HOSTNAME");
        binaryImageText = strings.getString("IDS_BINARY_IMAGE");
        browseText = strings.getString("IDS_BROWSE");
        updateText = strings.getString("IDS_UPDATE");
        progressText = strings.getString("IDS_UPDATE_PROGRESS");
        currentStatusText = strings.getString("IDS_CURRENT_STATUS");
        titleText = strings.getString("IDS_APP_TITLE");

        connectErrorMessage = strings.getString("IDS_FIRMWARE_UPDATE_ERROR");
        updateSuccessMessage = strings.getString("IDS_FIRMWARE_UPDATE_SUCCESS");
        configuringBoxMessage = strings.getString("IDS_CONFIGURING_BOX");
        rebootNotifyMessage = strings.getString("IDS_REBOOT_NOTIFICATION");
        inUseMessage = strings.getString("IDS_DEVICE_IN_USE");
        updateFailureMessage = strings.getString("IDS_FIRMWARE_UPDATE_FAILED");
        invalidFileFormatMessage = strings.getString("IDS_INVALID_FILE_FORMAT");
        ioException = strings.getString("IDS_IO_EXCEPTION");

        Version_Message = new MessageFormat(strings
                .getString("IDS_FIRMWARE_VERSION_MESSAGE"));
        Downgrade_Message = new MessageFormat(strings
                .getString("IDS_FIRMWARE_DOWNGRADE"));
        Sending_Message = new MessageFormat(strings
                .getString("IDS_SENDING_DATA_MESSAGE"));
        IPnotFound_Message = new MessageFormat(strings
                .getString("IDS_IP_DEVICE_NOT_FOUND"));
        HostnotFound_Message = new MessageFormat(strings
                .getString("IDS_HOSTNAME_DEVICE_NOT_FOUND"));
        Model_Message = new MessageFormat(strings
                .getString("IDS_MODEL_NUMBERS_DO_NOT_MATCH"));

        // A single task is reused for every update, because go() clears its status each time.
        task = new LongTask();

    }

    /**
     * Builds the frame, wires the components and listeners, then shows it; initComponents must
     * come before setVisible.
     */
    public static void main(String[] args) throws Exception {
        MainFrame frame = new MainFrame();
        frame.initComponents();
        frame.setVisible(true);
    }

    /**
     * Places each component at a fixed position, because the content pane uses no layout manager.
     * The English texts set here are then replaced by setComponentText at the end.
     */
    public void initComponents() throws Exception {

        //Initialize the lower button panel
        jPanelLowest.setSize(new Dimension(220, 35));
        jPanelLowest.setLocation(new Point(150, 326));
        jPanelLowest.setVisible(true);
        // Exit and Update sit at the right edge.
        jPanelLowest.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        //Initialize the exit button
        ExitButton.setVisible(true);
        ExitButton.setRolloverEnabled(false);
        ExitButton.setText("Exit");

        //Initialize the update button
        UpdateButton.setEnabled(false);
        UpdateButton.setVisible(true);
        UpdateButton.setRolloverEnabled(false);
        UpdateButton.setText("Update");

        //Initialize the IP address label
        jLabel1.setSize(new Dimension(200, 32));
        jLabel1.setLocation(new Point(10, 10));
        jLabel1.setVisible(true);
        jLabel1.setText("IP address or hostname");

        //Initialize the IP address text field
        IPaddress_text.setDisabledTextColor(new Color(153, 153, 153));
        IPaddress_text.setVisible(true);
        IPaddress_text.setCaretColor(Color.black);
        IPaddress_text.setSize(new Dimension(240, 27));
        IPaddress_text.setSelectedTextColor(Color.black);
        IPaddress_text.setSelectionColor(new Color(204, 204, 255));
        IPaddress_text.setLocation(new Point(10, 40));

        //Initialize the binary image label
        jLabel2.setSize(new Dimension(200, 32));
        jLabel2.setLocation(new Point(10, 80));
        jLabel2.setVisible(true);
        jLabel2.setText("EEPROM binary image filename");

        //Initialize the binary image text field
        Eeprom_filename_text.setDisabledTextColor(new Color(153, 153, 153));
        Eeprom_filename_text.setVisible(true);
        Eeprom_filename_text.setCaretColor(Color.black);
        Eeprom_filename_text.setSize(new Dimension(240, 27));
        Eeprom_filename_text.setSelectedTextColor(Color.black);
        Eeprom_filename_text.setSelectionColor(new Color(204, 204, 255));
        Eeprom_filename_text.setLocation(new Point(10, 110));

        //Initialize the Update Progress label
        jLabel3.setSize(new Dimension(120, 32));
        jLabel3.setLocation(new Point(10, 147));
        jLabel3.setVisible(true);
        jLabel3.setText("Update Progress:");

        //Initialize the progress bar
        jProgressBar1.setSize(new Dimension(270, 20));
        jProgressBar1.setLocation(new Point(100, 160));
        jProgressBar1.setVisible(true);

        //Initialize the current status label
        jLabel4.setSize(new Dimension(200, 30));
        jLabel4.setLocation(new Point(10, 190));
        jLabel4.setVisible(true);
        jLabel4.setText("Current status:");

        //Initialize the CurrentStatus area
        //TextArea added to ScollPane later - ScrollPane sized here.
        jScrollPane1.setSize(new Dimension(360, 100));
        jScrollPane1.setLocation(new Point(10, 220));
        jScrollPane1.setVisible(true);

        //Initialize the status text area
        statusTextArea.setDisabledTextColor(new Color(153, 153, 153));
        statusTextArea.setWrapStyleWord(true);
        statusTextArea.setLineWrap(true);
        statusTextArea.setVisible(true);
        statusTextArea.setEditable(false);
        statusTextArea.setCaretColor(Color.black);
        statusTextArea.setSelectedTextColor(Color.black);
        statusTextArea.setSelectionColor(new Color(204, 204, 255));

        //Initialize the panel for the Browse button
        jPanel1.setSize(new Dimension(100, 30));
        jPanel1.setLocation(new Point(260, 105));
        jPanel1.setVisible(true);
        jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        //Initialize the Browse button
        BrowseButton.setVisible(true);
        BrowseButton.setRolloverEnabled(false);
        BrowseButton.setText("Browse...");

        // Initialize the main frame
        setLocation(new Point(300, 155));
        // A null layout means each component shows only at the size and location set on it above.
        getContentPane().setLayout(null);
        setTitle("NI Ethernet Device Firmware Update");

        // Add the buttons to the main panel
        jPanelLowest.add(ExitButton);
        jPanelLowest.add(UpdateButton);
        // The status text area is placed in the scroll pane's viewport so long status text scrolls
        // within the fixed 360x100 area.
        jScrollPane1.getViewport().add(statusTextArea);
        jPanel1.add(BrowseButton);

        // Add the elements to the main frame
        getContentPane().add(jPanelLowest);
        getContentPane().add(jLabel1);
        getContentPane().add(IPaddress_text);
        getContentPane().add(jLabel2);
        getContentPane().add(Eeprom_filename_text);
        getContentPane().add(jLabel3);
        getContentPane().add(jProgressBar1);
        getContentPane().add(jLabel4);
        getContentPane().add(jScrollPane1);
        getContentPane().add(jPanel1);

        // Set the size of the main frame
        setSize(new Dimension(379, 386));

        // Add the button callbacks
        ExitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExitButtonActionPerformed(e);
            }
        });
        UpdateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UpdateButtonActionPerformed(e);
            }
        });

        // Add the textbox callbacks; they read the text on key release, once it holds the typed key
        IPaddress_text.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                IPaddress_textKeyTyped(e);
            }
        });
        Eeprom_filename_text.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                Eeprom_filename_textKeyTyped(e);
            }
        });
        BrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BrowseButtonActionPerformed(e);
            }
        });

        // window closing callback
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        // Make the main frame non-resizable
        setResizable(false);

        // set the text fields
        setComponentText();

        // initialize timer
        initTimer();
    }

    /**
     * Makes the menu bar height adjustment in addNotify happen once, even if the peer is created
     * again.
     */
    private boolean mShown = false;

    /**
     * Grows the frame by the menu bar's preferred height so the fixed layout is not pushed under
     * it. When no menu bar is set, getJMenuBar returns null and the size is left unchanged.
     */
    public void addNotify() {
        super.addNotify();

        if (mShown)
            return;

        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null) {
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
            setSize(dimension);
        }
        mShown = true;
    }

    /**
     * Closing the window ends the whole VM, even while a transfer is still running.
     */
    void thisWindowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
        System.exit(0);
    }

    public void ExitButtonActionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
        System.exit(0);
    }

    /**
     * Writes the chosen path to both the text box and the field, so DataUpdated checks the new
     * name. Cancelling leaves both untouched.
     */
    public void BrowseButtonActionPerformed(ActionEvent e) {
        int returnVal = fc.showOpenDialog(this);

        //Process the results approve button was pushed...
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File file = fc.getSelectedFile();

            //Put filename in the Eeprom Image Filename text box and update the program.
            Eeprom_filename_text.setText(file.getPath());
            EepromBinaryImageFilename = file.getPath();
            DataUpdated();
        }
        //If the cancel button was pushed, do nothing
    }

    /**
     * Called on key release, so the text already includes the key just typed.
     */
    public void IPaddress_textKeyTyped(KeyEvent e) {
        IPaddress = IPaddress_text.getText().trim();
        DataUpdated();
    }

    /**
     * Same as the address handler, for the image file name.
     */
    public void Eeprom_filename_textKeyTyped(KeyEvent e) {
        EepromBinaryImageFilename = Eeprom_filename_text.getText().trim();
        DataUpdated();
    }

    /*
     * Enables the update button when both the filename and the address are filled in.
     */
    private void DataUpdated() {
        if (EepromBinaryImageFilename.length() == 0
                || IPaddress.length() == 0)
            UpdateButton.setEnabled(false);
        else
            UpdateButton.setEnabled(true);
    }

    /**
     * Each check returns false to stop the chain and re-enable the button. The button is disabled
     * first so it cannot be pressed again while dialogs are open. On success it stays disabled
     * until the timer finishes the transfer and turns it back on.
     */
    public void UpdateButtonActionPerformed(ActionEvent e) {
        //
        // When the update button is pushed, we have to confirm validity of the
        // file.
        // Then, find the network connected device and make sure its model
        // number
        // matches the file's model number. If successful, then display both
        // versions
        // of the firmware and get user verification of the update request.
        // IF they verify, then we do the transfer and reboot.
        //
        UpdateButton.setEnabled(false);

        // make sure it's a valid file
        if (IsValidEEPROMFile() == false) {
            UpdateButton.setEnabled(true);
            return;
        }

        // can the device be found at the given address?
        if (DiscoverFirmwareDevice() == false) {
            UpdateButton.setEnabled(true);
            return;
        }

        if (DisplayVesionInfo() == false) {
            UpdateButton.setEnabled(true);
            return;
        }

        // Now send the firmware image to the device; the reboot follows once
        // the transfer has completed.
        //
        if (SendFirmwareDataToNetworkDevice() == false) {
            UpdateButton.setEnabled(true);
            return;
        }
    }

    /**
     * Reads the header fields as big-endian values into m_sFirmInfo. It then requires the file
     * length to equal the image length plus 16, reads the image into BinBuffer, and checks its
     * CRC32 against the header. A missing file or a bad format shows a dialog, while a read error
     * only appends a line to the status area.
     */
    private boolean IsValidEEPROMFile() {
        byte TwoBytesBuffer[] = new byte[2];
        byte FourBytesBuffer[] = new byte[4];

        int ReadSoFar;
        int NumBytesRead = 0;
        File EepromFile;

        BufferedInputStream bufRead;

        try {
            EepromFile = new File(EepromBinaryImageFilename);
            // An empty or nonexistent name ends here with the invalid format dialog.
            bufRead = new BufferedInputStream(new FileInputStream(
                    EepromFile));
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(this, invalidFileFormatMessage,
                    titleText, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        try {

            //We get valid file Types by reading first 16 bytes of image.
            //2 byte model number
            //2 byte firmware number
            //4 byte code length
            //4 byte CRC Value
            //4 byte Length of the Image (excluding the 16 header bytes)

            // get the model number
            NumBytesRead = bufRead.read(TwoBytesBuffer, 0, 2);
            // A short read means the file is smaller than the header, so it is rejected.
            if (NumBytesRead != 2)
                throw new InvalidFileException(this);
            // Masking with 0xFF stops sign extension of the byte. For example, bytes 0x12 0x34
            // give 0x1234 = 4660, and 0x80 is read as 128 instead of -128.
            int intValue = (0xFF & TwoBytesBuffer[0]) << 8
                    | (0xFF & TwoBytesBuffer[1]);
            m_sFirmInfo.setModel(intValue);

            // get the firmware number
            NumBytesRead = bufRead.read(TwoBytesBuffer, 0, 2);
            if (NumBytesRead != 2)
                throw new InvalidFileException(this);
            intValue = (0xFF & TwoBytesBuffer[0]) << 8
                    | (0xFF & TwoBytesBuffer[1]);
            m_sFirmInfo.setFirmware(intValue);

            // get the code length
            NumBytesRead = bufRead.read(FourBytesBuffer, 0, 4);
            if (NumBytesRead != 4)
                throw new InvalidFileException(this);
            // Using 0xFFL keeps the result a positive long even when the top byte is 0x80 or more,
            // which an int shift would make negative.
            long longValue = (0xFFL & FourBytesBuffer[0]) << 24
                    | (0xFFL & FourBytesBuffer[1]) << 16
                    | (0xFFL & FourBytesBuffer[2]) << 8
                    | (0xFFL & FourBytesBuffer[3]);
            m_sFirmInfo.setCode(longValue);

            // get the CRC value
            NumBytesRead = bufRead.read(FourBytesBuffer, 0, 4);
            if (NumBytesRead != 4)
                throw new InvalidFileException(this);
            longValue = (0xFFL & FourBytesBuffer[0]) << 24
                    | (0xFFL & FourBytesBuffer[1]) << 16
                    | (0xFFL & FourBytesBuffer[2]) << 8
                    | (0xFFL & FourBytesBuffer[3]);
            m_sFirmInfo.setCrc(longValue);

            // get the length of the image
            NumBytesRead = bufRead.read(FourBytesBuffer);
            if (NumBytesRead != 4)
                throw new InvalidFileException(this);
            longValue = (0xFFL & FourBytesBuffer[0]) << 24
                    | (0xFFL & FourBytesBuffer[1]) << 16
                    | (0xFFL & FourBytesBuffer[2]) << 8
                    | (0xFFL & FourBytesBuffer[3]);
            m_sFirmInfo.setLength(longValue);

            // Does this file length match the image length plus the header?
            if (EepromFile.length() != longValue + 16)
                throw new InvalidFileException(this);

            // read in the rest of the image.
            ReadSoFar = 0;
            NumBytesRead = 0;
            // The buffer is sized to the header's image length, which was just checked against the
            // file size.
            BinBuffer = new byte[(int) longValue];
            // Loops because a single read may return fewer bytes than requested.
            while (ReadSoFar < longValue) {
                NumBytesRead = bufRead.read(BinBuffer, ReadSoFar,
                        (int) longValue - ReadSoFar);
                // A return of -1 means end of stream; the length check below then rejects the
                // short image.
                if (NumBytesRead == -1)
                    break;
                ReadSoFar += NumBytesRead;
            }
            if (ReadSoFar != longValue)
                throw new InvalidFileException(this);

            // check crc value
            long crc = firmwareInfo.crc32(BinBuffer, longValue);
            if (crc != m_sFirmInfo.getCrc())
                throw new InvalidFileException(this);
            bufRead.close();
            return true;
        }

        // We catch both IOExceptions and InvalidFileFormat exceptions
        catch (IOException e) {
            // The stream is closed on both error paths, and a failure to close is ignored.
            try {
                bufRead.close();
            } catch (IOException e2) {
            }
            statusTextArea.append(ioException + "\n");
            return false;
        } catch (InvalidFileException e) {
            try {
                bufRead.close();
            } catch (IOException e2) {
            }
            JOptionPane.showMessageDialog(this, invalidFileFormatMessage,
                    titleText, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private boolean DiscoverFirmwareDevice() {

        // Any failure, including an unknown host name, ends up in the catch.
        try {
            SearchDialog sDialogFrame = new SearchDialog();
            if (sDialogFrame.initComponents(this, IPaddress_text.getText(),
                    m_packet) != AlviZo_2.FPC_SUCCESS) {
                InetAddress hostname = InetAddress.getByName(IPaddress_text
                        .getText());
                if (hostname.getHostAddress().equals(IPaddress_text.getText()))
                    JOptionPane
                            .showMessageDialog(this, IPnotFound_Message
                                    .format(new Object[] { IPaddress_text
                                            .getText() }), titleText,
                                    JOptionPane.ERROR_MESSAGE);
                else
                    JOptionPane.showMessageDialog(this, HostnotFound_Message
                            .format(new Object[] { IPaddress_text.getText() }),
                            titleText, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (Exception e) {
            JOptionPane
                    .showMessageDialog(this, HostnotFound_Message
                            .format(new Object[] { IPaddress_text.getText() }),
                            titleText, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Requires the device's model to equal the file's model, except that any two of the four
     * listed model numbers are accepted together. Next the user confirms a dialog showing the
     * device's version first and the file's second. A second warning follows when the device's
     * firmware number is higher, as when the device has 5 and the file 4.
     */
    private boolean DisplayVesionInfo() {
        if (m_packet.getModel() != m_sFirmInfo.getModel()
                && !((m_packet.getModel() == 0xd2c0
                        || m_packet.getModel() == 0xd2c1
                        || m_packet.getModel() == 0xd2c2 || m_packet.getModel() == 0xd2c3) && (m_sFirmInfo
                        .getModel() == 0xd2c0 || m_sFirmInfo.getModel() == 0xd2c1
                        || m_sFirmInfo.getModel() == 0xd2c2 || m_sFirmInfo
                        .getModel() == 0xd2c3))) {
            // The device's model description bytes become a String using the platform default
            // charset.
            JOptionPane.showMessageDialog(this, Model_Message
                    .format(new Object[] { new String(m_packet
                            .getModel_desc()) }), titleText,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // confirm upgrade
        Object[] versions = new Object[] { m_packet.getFirmwareString(),
                m_sFirmInfo.getFirmwareString() };

        int retValue = JOptionPane.showConfirmDialog(this, Version_Message
                .format(versions), titleText, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
        // Cancelling or closing the dialog stops the update.
        if (retValue != JOptionPane.OK_OPTION)
            return false;

        // make sure they know its a downgrade if so
        if (m_packet.getFirmware() > m_sFirmInfo.getFirmware()) {
            retValue = JOptionPane.showConfirmDialog(this, Downgrade_Message
                    .format(versions), titleText, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (retValue != JOptionPane.OK_OPTION)
                return false;
        }
        return true;
    }

    /**
     * Sends the first chunk from the event thread through UpdateFirmwareOverSubnet, which also
     * takes the device packet and header info. A NACK result is shown as the device being in use,
     * and any other failure as a connection error. The rest is left to the worker and timer. With
     * an image of 4096 bytes or less, nothing is left, so the worker sets status 1 at once and the
     * timer moves straight to the reboot.
     */
    private boolean SendFirmwareDataToNetworkDevice() {

        // send firmware data to network
        BytesLeftToSend = m_sFirmInfo.getLength();
        BytesSent = 0;
        Object[] sendingArguments = new Object[] { BytesSent,
                m_sFirmInfo.getLength() };
        statusTextArea.setText(Sending_Message.format(sendingArguments));
        // The progress bar's range is the image length, so its value can be the raw byte count.
        jProgressBar1.setMaximum((int) m_sFirmInfo.getLength());
        jProgressBar1.setMinimum(0);
        jProgressBar1.setValue(0);

        // send firmware data
        int toSendCount = (int) ((BytesLeftToSend > 4096 ? 4096
                : BytesLeftToSend));
        // This buffer is sized to the first chunk only, while the worker keeps its own 4096-byte
        // buffer.
        byte tmpBuffer[] = new byte[toSendCount];

        System.arraycopy(BinBuffer, 0, tmpBuffer, 0, toSendCount);
        int retValue = AlviZo_2.UpdateFirmwareOverSubnet(m_packet,
                tmpBuffer, toSendCount, m_sFirmInfo);
        if (retValue == AlviZo_2.FPC_NACK_ERROR) {
            statusTextArea.setText(inUseMessage);
            JOptionPane.showMessageDialog(this, inUseMessage, titleText,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (retValue != AlviZo_2.FPC_SUCCESS) {
            statusTextArea.setText(connectErrorMessage);
            JOptionPane.showMessageDialog(this, connectErrorMessage,
                    titleText, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // increment our sent bytes counter
        BytesSent += toSendCount;

        // decrement bytes left to send
        BytesLeftToSend -= toSendCount;

        // set our progress bar
        sendingArguments = new Object[] { BytesSent,
                m_sFirmInfo.getLength() };
        jProgressBar1.setValue((int) BytesSent);
        statusTextArea.setText(Sending_Message.format(sendingArguments));

        // The task is started before the timer so its status is reset before the first poll.
        task.go();
        timer.start();
        return true;
    }

    /**
     * Every 100 ms the timer copies BytesSent to the bar. Once the task reports a nonzero status,
     * it stops itself and either fills the bar and reboots (status 1) or shows the connection
     * error. In both cases it re-enables Update and resets the bar to zero.
     */
    public void initTimer() {
        timer = new javax.swing.Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jProgressBar1.setValue((int) BytesSent);
                if (task.done() != 0) {
                    timer.stop();
                    if (task.done() == 1) {
                        jProgressBar1.setValue(jProgressBar1.getMaximum());
                        SendFirmwareDoneAndReboot();
                    } else {
                        statusTextArea.setText(connectErrorMessage);
                        // Forces the status text to paint before the modal dialog blocks the event
                        // thread.
                        paint(getGraphics());
                        JOptionPane.showMessageDialog(mf,
                                connectErrorMessage, titleText,
                                JOptionPane.ERROR_MESSAGE);
                    }
                    UpdateButton.setEnabled(true);
                    jProgressBar1.setValue(0);
                }
            }
        });
    }

    /**
     * If WaitDialog returns nonzero, no reboot is attempted and the failure message is shown
     * instead. A failed reboot, or any exception here, shows the connection error instead.
     */
    private void SendFirmwareDoneAndReboot() {

        // after complete, call rebootOverSubnet
        try {
            // The text is painted at once because the wait dialog and reboot run on the event
            // thread and would otherwise delay repainting.
            statusTextArea.setText(configuringBoxMessage);
            paint(getGraphics());
            WaitDialog waitD = new WaitDialog();
            if (waitD.initComponents(this) != AlviZo_2.FPC_SUCCESS) {
                statusTextArea.setText(updateFailureMessage);
                return;
            }
            // Reboots the device by the Ethernet and IP values recorded in m_packet during
            // discovery.
            int retValue = AlviZo_2.RebootOverSubnet(m_packet
                    .getEthernet(), m_packet.getIp());
            if (retValue != AlviZo_2.FPC_SUCCESS) {
                statusTextArea.setText(connectErrorMessage);
                return;
            }
            statusTextArea.setText(updateSuccessMessage);
            JOptionPane.showMessageDialog(this, rebootNotifyMessage,
                    titleText, JOptionPane.PLAIN_MESSAGE);
        } catch (Exception e) {
            statusTextArea.setText(connectErrorMessage);
        }
    }

    /**
     * Swaps the hard-coded English texts from initComponents for the localized strings. It is
     * called at the end of initComponents, so these texts are the ones shown.
     */
    public void setComponentText() {
        UpdateButton.setText(updateText);
        ExitButton.setText(exitText);
        jLabel1.setText(IPText);
        jLabel2.setText(binaryImageText);
        BrowseButton.setText(browseText);
        jLabel3.setText(progressText);
        jLabel4.setText(currentStatusText);
        setTitle(titleText);
    }

}
