package BrideTra;

import bacnet.bac;
import bacnet.bac_def;
import dravirio.bas_def;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import modbus.mod;

public class BrideTraApplet extends JApplet {  
	private JTextField EbxModAddr;
	private JComboBox CbxDevInstance;
	private static final long serialVersionUID = 1L;
    private JList overallStatusList; // The JList variable            
    private JLabel errorLabel; // A label to display errors in the applet         
    private DefaultListModel listModel; // The JList model     
    private String hostAddress; // The host address as obtained by the applet
    
    static boolean dbug_on = false;
    static String dbug_ip = "10.0.0.240";
    static int dbug_unit = 1;
    
    private mod.device comBas = new mod.device(); 
    
	Timer err_tmr;
	TimerTask err_tmr_task;
	int err_tmr_cnt;
	int dev_index = 0;
	int dev_qty = 0;
	
	private volatile boolean applet_running = true;
	private ConnectTask connect_task = new ConnectTask();
	
	// Use SwingWorker to connect to the target.  
	// Use a while loop to continue to loop until the applet is terminated.
	// Check the connection and wait 2 seconds and repeat
    public class ConnectTask extends SwingWorker <Void, Void> {
        
    	@Override
	    public Void doInBackground() { 
    		// Runs until destroy clears applet_running, which is volatile so this worker thread
    		// sees the change. A link dropped by ProcessError is reconnected within about 2 s.
    		while (applet_running == true) { 
    			if (comBas.IsConnected() == false)
    			 comBas.Connect(hostAddress, mod.def.PORT_TCP, mod.def.PROT_TCP);
    			 // Sleeps on every pass, connected or not. An interrupt is ignored and only the
    			 // flag ends the loop.
    			 try { Thread.sleep(2000); } catch (InterruptedException i) { }
    			} 
			return null;
			}		
	     }

    public BrideTraApplet() { 
    	// With no layout manager, every component is placed by its setBounds call.
    	getContentPane().setLayout(null); initComponents(); 
    	}

    /*
	 * Retrieves the host address through which the applet is loaded,
	 * and creates a connection with the target.
	 * Upon receiving the connection, add the units that are connected
	 */
    @Override
    public void init() {
         hostAddress = getCodeBase().toString().toLowerCase();
        
         if (dbug_on)
        	 hostAddress = dbug_ip;
         else if (hostAddress.startsWith("file")) 
        	 hostAddress = "localhost";
         else {
        	 // Eliminate the leading protocol and trailing port and page information
        	 hostAddress = hostAddress.replace("http://", " ");
        	 hostAddress = hostAddress.replaceAll("[:/].*", " ").trim();
        	 }  
         
         comBas.Connect(hostAddress, mod.def.PORT_TCP, mod.def.PROT_TCP); 
         
         if (comBas.IsConnected() == false) {
			errorLabel.setText("Cannot connect to target");
			errorLabel.setVisible(true);
			}		
         
         if (comBas.IsConnected() == true) {
        	 // Fill the device and instance combo boxes
        	 CbxDevInstance.removeAllItems();
        	 // Sets dev_qty, which the check below relies on, so it must run before it.
        	 GetInstanceValues();	
        	 GetUnitData();
        	 
        	 // With no units there is no index 0 to load objects or an address for.
        	 if (dev_qty>0) {
            	 CbxInstance.removeAllItems();
            	 GetObjInstanceValues(0);
            	 if (CbxInstance.getItemCount() > 0)
            		 CbxInstance.setSelectedIndex(0);
            	 GetModAddrValues(0);
            	 }
        	 dev_index = 0;
        	 }
         else {
        	 // Nothing to list without a connection
        	 CbxDevInstance.addItem("None Available"); 
        	 CbxInstance.addItem("None Available"); 
        	 }
         
       	 // Setup the error timer to clear the error label
      	 err_tmr = new Timer();
       	 err_tmr_task = new TimerTask() {
       		 public void run() { 
       			 CheckErrorLabel(); 
       			 UpdateUnitStatus();
       			 }
       		 };
         // Runs every second after a 1 s delay on the Timer's own thread, not the Swing event
         // thread.
         err_tmr.scheduleAtFixedRate(err_tmr_task, 1000, 1000);
        
         // Fill the property combo box
         CbxProperty.removeAllItems();
         for (bac.prop p: bac.prop.values())
        	 CbxProperty.addItem(p); 
         CbxProperty.setSelectedIndex(0);
         
         /*
          * ready the connection to the target on a separate thread
         */
         connect_task.execute();    
    }
    
    /*
	 * Destroy any active threads and connections to other resources   
	 */
    @Override
    public void destroy() {
    	// Clears the flag first so the connect loop stops reconnecting, then stops the status
    	// timer before disconnecting.
    	applet_running = false;
    	err_tmr.cancel();
        comBas.Disconnect();
    }

	// Show the error; drop the connection unless the error is a request error
	public void ProcessError (String err) {
		// Request errors keep the connection. Any other error disconnects, and ConnectTask
		// reconnects.
		mod.err e = mod.err.getObj(err);
		switch (e) {
		case ILLEGAL_FUNCTION:
		case ILLEGAL_DATA_ADDRESS:
		case ILLEGAL_DATA_VALUE:
		case ILLEGAL_OBJECT_INSTANCE:
			break;
		default:
			comBas.Disconnect();
			break;
			}
		errorLabel.setText(err);
		errorLabel.setVisible(true);
		}

	// Retrieve all of the device and instance values from target.
    private void GetInstanceValues() {
    	if (comBas.IsConnected() == false)
    		return;
    	try {
    		// Read the list size
    		dev_qty = comBas.ReadCfgInt(bas_def.REG_UNIT_QTY);
    		// Fill the box
    		for (int cnt=0; cnt < dev_qty; cnt++) {
    			// Write the index and read the string
    			comBas.WriteCfg(bas_def.REG_UNIT_IDX, cnt);
    			String dd = comBas.ReadCfgStr(bas_def.REG_UNIT_INSTANCE);
    			// Add to combo box
    			CbxDevInstance.addItem(dd);
    			}

    	} catch (IOException e1) { ProcessError(e1.getMessage()); }
    	
     }
    
	// Retrieve the associated modbus address for the device index.
    private void GetModAddrValues(int dev_index) {
		String temp = null;

    	if (comBas.IsConnected() == false)
    		return;
		try {
			// Register access is serialized on this applet with the timer thread's status reads in
			// UpdateUnitStatus.
			synchronized (this) {
			// Set the unit for reading and get the device index
			comBas.WriteCfg(bas_def.REG_UNIT_IDX, dev_index);
			}
			} 
		catch (IOException e) {
			e.printStackTrace(); 
			// A failed index write clears the field and skips the address read.
			EbxModAddr.setText(null); // no address read for this device
			return;
			}
		
		try {
			synchronized (this) {
			// Get the modbus address
			temp = comBas.ReadCfgStr(bas_def.REG_UNIT_ADDR); 
			} 
			// Shows ':' as '/', e.g. "a:b" becomes "a/b". If the read throws, temp stays null and
			// the field is cleared below.
			temp = temp.replace(':', '/');
		} catch (IOException e) {
			e.printStackTrace(); 
			}
		
		EbxModAddr.setText(temp);
	}
    
	// Retrieve all of the bac object instance values from target
    private void GetObjInstanceValues(int dev_index) {
   		// Stays 0 if the count read fails, so no objects are listed.
   		int obj_qty=0;
    	if (comBas.IsConnected() == false)
    		return;
    	
    	try {
			synchronized (this) {
				// Number of objects on the device
				obj_qty = comBas.ReadObjIntX(dev_index, 0, bac_def.BAC_OBJ_QTY);
			}
		} catch (IOException e) {e.printStackTrace(); }
		
		// Each attribute is read on its own. A failed read leaves that field at its default (null,
		// or UNKNOWN for type), and the object is still listed.
		for (int idx=0; idx < obj_qty; idx++) {
			obj_data od = new obj_data();
			
			try {
				synchronized (this) {
					od.instance = comBas.ReadObjStrX(dev_index, idx, bac_def.OBJECT_IDENTIFIER);
				}

			} catch (IOException e) {e.printStackTrace(); }
			
			
			try {
				synchronized (this) {
					od.type = bac.type.getType(comBas.ReadObjIntX(dev_index, idx, bac_def.OBJECT_TYPE));
					}
			} catch (IOException e) {e.printStackTrace(); }
			
			try {
				synchronized (this) {
					od.name = comBas.ReadObjStrX(dev_index, idx, bac_def.OBJECT_NAME);
				}
				
			} catch (IOException e) {e.printStackTrace(); }
			
			try {
				synchronized (this) {
					od.description = comBas.ReadObjStrX(dev_index, idx, bac_def.DESCRIPTION);
				}
			} catch (IOException e) {e.printStackTrace(); }

			CbxInstance.addItem(od);
			}
		
    }
    
	// Check the status of all of the units on this device and update those that has changed
    private void UpdateUnitStatus() {
		boolean data_changed = false;
    	if (comBas.IsConnected() == false)
    		return;
		
    	try {
    		// Check each item for a possible change
    		for (int idx=0; idx<listModel.size(); idx++) {
    			ListItem item = (ListItem)listModel.get(idx);
    			unit_data ud = item.getData();
    					boolean cur_status = ud.online;
    					int unit_status;
    					// Read the health status of the unit
   						synchronized (this) {
   							// The list position is used as the unit index, which holds because
   							// GetUnitData adds units in index order. Status 0 means online, and
   							// any other value means offline.
   							unit_status = comBas.ReadReg16(mod.device.CONFIG_ADDRESS, mod.RegIdx(idx, bas_def.REG_UNIT_STATUS));
   							}
    					if (unit_status == 0) {
    						ud.online = true;
    	    				item.color = Color.GREEN.darker();
    	    				}
    					else {
    						ud.online = false;
    						item.color = Color.BLACK; 
    	    				}
    					// Update the display if the status has changed.
    					if (ud.online != cur_status)
    						data_changed = true;
    				}
    		// Set the status if a change has occurred.
    	    if (data_changed == true) {
    	    	overallStatusList.validate();
    	    	overallStatusList.repaint();
    	    	}
    		} catch (IOException e1) { ProcessError(e1.getMessage()); }
	}
    
	/*
	 * Retrieves the list of connected units and adds them to the overallStatusList
   	 */
    private void GetUnitData() {
    	if (comBas.IsConnected() == false)
    		return;
    	
    	try {
			listModel.clear();
			// Get the number of units
    		int unit_qty = comBas.ReadCfgInt(bas_def.REG_UNIT_QTY);
    		// Read the information for each unit
    		for (int idx=0; idx < unit_qty; idx++) {
    			unit_data ud = new unit_data();
    			comBas.WriteCfg(bas_def.REG_UNIT_IDX, idx);
    			ud.address = comBas.ReadCfgStr(bas_def.REG_UNIT_ADDR);
    			ud.address = ud.address.replace(':', '/');
    			ud.devInst = comBas.ReadCfgInt(bas_def.REG_UNIT_INSTANCE);
    			// Every unit starts black and offline until the first timer pass reads its status.
    			ud.online = false;
    	        listModel.addElement(new ListItem(Color.BLACK, ud)); 
    	    	}
    		
    		PnlStatus.validate();
    	} catch (IOException e1) { ProcessError(e1.getMessage()); }
		
	}

	void CheckErrorLabel() {
    	if (comBas.IsConnected() == false)
    		return;
    	
		// Countdown for a visible error: the first tick that sees it sets 3, and it is hidden when
		// the count reaches 0, about 4 s later. While disconnected the method returns early, so
		// the error stays shown.
		if (err_tmr_cnt != 0) {
			err_tmr_cnt--;
			if (err_tmr_cnt == 0) 
				errorLabel.setVisible(false); 
			}
		else if (errorLabel.isVisible() == true) 
			err_tmr_cnt = 3;
	}
	
    private void readModbusValue() {	
		String tmp = null;
    	if (comBas.IsConnected() == false)
    		return;
    	
    	try {
    		// Retrieve the device instance and verify the instance is valid
    		tmp = (String)CbxDevInstance.getSelectedItem();
    		// No device, its placeholder or no object to read
    		if ((tmp == null) || !(CbxInstance.getSelectedItem() instanceof obj_data)) {
    			errorLabel.setText("Error: Invalid Device Instance");
    			errorLabel.setVisible(true);
    			return;
    			}

    		// Integer.decode also accepts hex ("0x10" is 16, "#10" is 16) and a leading-zero octal
    		// form.
    		int dev_instance = Integer.decode(tmp);   		
    		// BACnet device instances are 22 bits. This allows 0 to 4194302 and leaves out the top
    		// value 4194303 (2^22 - 1).
    		if ((dev_instance < 0) || (dev_instance > 4194302)) {
    			errorLabel.setText("Error: Invalid Device Instance");
    			errorLabel.setVisible(true);
    			return;
        		}
    		
    		obj_data od = (obj_data)CbxInstance.getSelectedItem();
    		int instance = Integer.decode(od.instance);
        	bac.prop bp = (bac.prop)CbxProperty.getSelectedItem();
        	int property = bp.getEnum();
        	
        	EbxPropVal.setText(comBas.ReadObjStr(dev_instance, instance, property));

          	errorLabel.setText("SUCCESS");
    		} catch (IOException e1) { ProcessError(e1.getMessage()); }
    	}
    
    private void writeModbusValue() {
    	if (comBas.IsConnected() == false)
    		return;

    	try {
    		// Read the device instance and verify the unit is valid
    		String tmp = (String)CbxDevInstance.getSelectedItem();
    		// No device, its placeholder or no object to write
    		if ((tmp == null) || !(CbxInstance.getSelectedItem() instanceof obj_data)) {
    			errorLabel.setText("Error: Invalid Device Instance");
    			errorLabel.setVisible(true);
    			return;
    			}
    		int dev_instance = Integer.decode(tmp);
    		if ((dev_instance < 0) || (dev_instance > 4194302)) {
        	errorLabel.setText("Error: Invalid Device Instance");
        	errorLabel.setVisible(true);
        	return;
    			}
    		
    		// Set the unit instance
    		comBas.WriteCfg(bas_def.REG_UNIT_IDX, dev_index);
    		
    		// Retrieve the instance and verify that it is valid
    		obj_data od = (obj_data)CbxInstance.getSelectedItem();
    		int instance = Integer.decode(od.instance);
    		if (instance < 0) {
    			errorLabel.setText("Error: Invalid Object Instance");
    			errorLabel.setVisible(true);
    			return;
    			}
    		
    		// Retrieve the property and verify that it is able to be written to
    		bac.prop bp = (bac.prop)CbxProperty.getSelectedItem();
    		int property = bp.getEnum();
    		// Only PRESENT_VALUE is writable, matching the Write button, which the property
    		// listener enables only for that property.
    		if (property != bac_def.PRESENT_VALUE) {
    			errorLabel.setText("WR Not Possible"); 
    			errorLabel.setVisible(true);
    			return;
    			}
    		
    		// Write the value to the unit's instance
    		comBas.WriteObj(dev_instance, instance, property, EbxPropVal.getText());
    		errorLabel.setText("SUCCESS");
    		} catch (IOException e1) { ProcessError(e1.getMessage()); }
    	}
	
    void MilliSleep(int milli) {
    	try { Thread.sleep(milli); } catch (InterruptedException e) { } }

    private void initComponents() {
    	JButton BnRead = new JButton();
    	BnRead.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent arg0) {
    			readModbusValue();
    		}
    	});
    	BnRead.setBounds(34, 227, 76, 24);
    	BnRead.setText("Read");
    	getContentPane().add(BnRead);
    	
    	JLabel deviceInstanceLabel = new JLabel();
    	deviceInstanceLabel.setFont(new Font("Sans", Font.PLAIN, 12));
    	deviceInstanceLabel.setText("Device Instance");
    	deviceInstanceLabel.setBounds(34, 28, 126, 14);
    	getContentPane().add(deviceInstanceLabel);
    	
    	JLabel objInstanceLabel = new JLabel();
    	objInstanceLabel.setFont(new Font("Sans", Font.PLAIN, 12));
    	objInstanceLabel.setBounds(34, 77, 125, 14);
    	objInstanceLabel.setText("Object Instance");
    	getContentPane().add(objInstanceLabel);
    	
    	final JButton BnWrite = new JButton();
    	BnWrite.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent arg0) {
    			writeModbusValue();
    		}				
    	});
    	BnWrite.setBounds(131, 227, 76, 24);
    	BnWrite.setText("Write");
    	getContentPane().add(BnWrite);
    	
    	JLabel objValueLabel = new JLabel();
    	objValueLabel.setFont(new Font("Sans", Font.PLAIN, 12));
    	objValueLabel.setBounds(34, 127, 125, 14);
    	objValueLabel.setText("Object Property");
    	getContentPane().add(objValueLabel);
    	
        listModel = new DefaultListModel(); // Create Default List Model        
         	
        errorLabel = new JLabel();
        errorLabel.setForeground(Color.RED);
        errorLabel.setBackground(Color.BLACK);
        errorLabel.setText("ERROR");
        errorLabel.setBounds(157, 177, 228, 14);
        errorLabel.setVisible(false);
        getContentPane().add(errorLabel);
                      
        getContentPane().add(PnlStatus);
        PnlStatus.setBorder(new TitledBorder(null, "Unit Status", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        PnlStatus.setLayout(new BorderLayout()); // Set Layout        
        PnlStatus.setBounds(34, 257, 351, 191);
                
        PnlStatus.add(ScpStatus, BorderLayout.CENTER);
        overallStatusList = new JList(listModel); // Create JList        
        overallStatusList.setBackground(Color.WHITE);//List Color           
        overallStatusList.setCellRenderer(new MyCellRenderer());         
        ScpStatus.setViewportView(overallStatusList); // Add List to ScrollPane
        
        CbxDevInstance = new JComboBox();
        CbxDevInstance.setFont(new Font("Sans", Font.PLAIN, 12));
        CbxDevInstance.setBounds(34, 48, 126, 23);
        getContentPane().add(CbxDevInstance);
    	// In debug mode there is no listener. The Open button below loads the selected device
    	// instead.
    	if (dbug_on == false)  {
    		CbxDevInstance.addItemListener(new ItemListener() {
    			public void itemStateChanged(ItemEvent arg0) {
    				if (comBas.IsConnected() == false)
    					return;
    				// Also fires when init adds or removes items, because adding the first item
    				// selects it.
    				dev_index = CbxDevInstance.getSelectedIndex();
   					CbxInstance.removeAllItems();
   					GetObjInstanceValues(dev_index);
   					if (CbxInstance.getItemCount() > 0)
   						CbxInstance.setSelectedIndex(0);
    				GetModAddrValues(dev_index);
    			}

    			});
    		}         
        getContentPane().add(CbxInstance);
        CbxInstance.setFont(new Font("Sans", Font.PLAIN, 12));
        CbxInstance.setBounds(34, 97, 456, 24);
        getContentPane().add(CbxProperty);
        CbxProperty.setFont(new Font("Sans", Font.PLAIN, 12));
        CbxProperty.addItemListener(new ItemListener() {
        	public void itemStateChanged(ItemEvent arg0) {
        		bac.prop p = (bac.prop)CbxProperty.getSelectedItem();
        		// Keeps the Write button in step with the PRESENT_VALUE-only rule in
        		// writeModbusValue.
        		if (p != bac.prop.PRESENT_VALUE)
        			BnWrite.setEnabled(false);
        		else
        			BnWrite.setEnabled(true);
            }				
        });
        CbxProperty.setBounds(34, 147, 157, 24);
        getContentPane().add(EbxPropVal);
        EbxPropVal.setBounds(34, 197, 270, 24);
        getContentPane().add(propertyValueLabel);
        propertyValueLabel.setFont(new Font("Sans", Font.PLAIN, 12));
        propertyValueLabel.setText("Property Value");
        propertyValueLabel.setBounds(34, 177, 110, 14);
        
        JLabel modbusAddressLabel = new JLabel();
        modbusAddressLabel.setFont(new Font("Sans", Font.PLAIN, 12));
        modbusAddressLabel.setText("Modbus Address");
        modbusAddressLabel.setBounds(212, 28, 110, 14);
        getContentPane().add(modbusAddressLabel);
        
        EbxModAddr = new JTextField();
        EbxModAddr.setFont(new Font("Sans", Font.PLAIN, 14));
        EbxModAddr.setBounds(212, 47, 187, 24);
        EbxModAddr.setEditable(false);
        getContentPane().add(EbxModAddr);
        
        if (dbug_on) {
        JButton openButton = new JButton();
        openButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent arg0) {
  				dev_index = CbxDevInstance.getSelectedIndex();
 					CbxInstance.removeAllItems();
 					GetObjInstanceValues(dev_index);
 					if (CbxInstance.getItemCount() > 0)
 						CbxInstance.setSelectedIndex(0);
  				GetModAddrValues(dev_index);
        	}
        });
        openButton.setText("Open");
        openButton.setBounds(131, 10, 76, 24);
        getContentPane().add(openButton);
        }
        
    	}
   
    
    private class obj_data {
		String instance;
		/**
		 * Defaults to UNKNOWN so toString's switch still gets a non-null type when the type read
		 * fails.
		 */
		bac.type type = bac.type.UNKNOWN;
		String name;
		String description;
		
		public String toString() {
			String t = null;
	    	
			// Types not listed leave t null, so the row shows "null" in that column.
			switch (type) {
	    	case ANALOG_INPUT:      t = "AI  "; break;
	    	case ANALOG_OUTPUT:     t = "AO  "; break;
	    	case ANALOG_VALUE:      t = "AV  "; break;
	    	case BINARY_INPUT:      t = "BI  "; break;
	    	case BINARY_OUTPUT:     t = "BO  "; break;
	    	case INT_VALUE_RO:      t = "IVRO"; break;
	    	case INT_VALUE_RW:      t = "IVRW"; break;
	    	case UINT_VALUE_RO:     t = "UVRO"; break;
	    	case UINT_VALUE_RW:     t = "UVRW"; break;
			default: 
				break;
	    		}
			
	    	// Right-aligns the instance in 7 characters, e.g. "42" becomes "     42". Anything
	    	// longer keeps only its last 7 characters.
	    	String i = "        " + instance;
	    	i = i.substring(i.length()-7);
			
			return (i + " : " + t + " : " + name);
			}
		}

    private class unit_data {
    	String address;
    	boolean online;
    	int devInst;
    	
		public String toString() {
	    	if (online == true)
	    		return ("Address " + address + "  Dev Instance " + devInst + " Online");
	    	else
	    		return ("Address " + address + "  Dev Instance " + devInst + " Offline");
			}
		}

    /* 
	 * The class that represents an item in the list box
     */
    class ListItem {   
            /**
             * Changed by the timer thread in UpdateUnitStatus and read by the renderer on repaint.
             */
            private Color color;
            private unit_data value;   
         	public ListItem(Color aColor, unit_data aData) {
                this.color = aColor;
                this.value = aData;
         		}
         	public Color getColor() { return color; }   
         	public unit_data getData() { return value; }
     		}
     /* 
 	 * A renderer used for List box
      */
     public class MyCellRenderer extends JLabel implements ListCellRenderer {    
  		private static final long serialVersionUID = 1L;

  		/**
  		 * A JLabel is not opaque by default, so without this the white background set per cell
  		 * would not be painted.
  		 */
  		public MyCellRenderer() { setOpaque(true); }
         
    	/**
    	 * One renderer instance is reused for every row, so text, foreground and background are
    	 * all reset on each call.
    	 */
    	public Component getListCellRendererComponent(JList list, Object value,int index,boolean isSelected,boolean cellHasFocus) {
            setText(((ListItem) value).getData().toString());
     		setForeground(((ListItem) value).getColor());
     		setBackground(Color.WHITE);
     		return this;
     		}
    	}

	/**
	 * These initializers run before the constructor body, even though they are declared last, so
	 * initComponents can already use these components.
	 */
	private final JPanel PnlStatus = new JPanel();
	private final JComboBox CbxInstance = new JComboBox();
	private final JComboBox CbxProperty = new JComboBox();
	private final JTextField EbxPropVal = new JTextField();
	private final JLabel propertyValueLabel = new JLabel();
	private final JScrollPane ScpStatus = new JScrollPane();
}
