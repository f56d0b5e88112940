/*
 * Shows a dialog that cannot be cancelled, where the user types a network name and a BSSID, or
 * ticks Any to match every address for that name. Show builds the dialog and then puts its own
 * listener on OK, so input is checked before the dialog closes. An entry passes when both fields
 * are non-empty, the address is a colon-separated MAC or Any, and the database adapter does not
 * report the pair as already trusted. Only then is the handler from setHandlerListener called with
 * the trimmed pair and the dialog dismissed; otherwise an OkDialog explains the error and the form
 * stays open.
 */
package com.mivoria.wifikill.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mivoria.wifikill.R;
import com.mivoria.wifikill.data.MySQLiteAdapter;

public class AddNetworkManuallyDialog {
	private String DEBUG_TAG = "AddNetworkDia";

	public static final int BUTTON_OK = 1;
	public static final int BUTTON_CANCEL = 2;
	
	/**
	 * Stored in place of a BSSID when Any is ticked; it is also accepted if typed into the address
	 * field by hand.
	 */
	public static final String NETWORK_ADDR_ANY = "Any";
	
	private Context m_context;
	
	/**
	 * May stay null, in which case a valid entry still closes the dialog but is passed to no one.
	 */
	private OnOkHandler mOnOkHandler;
	
	public interface OnOkHandler{
		public void onOk(String networkName, String networkAddr);
	}
	
	public AddNetworkManuallyDialog(Context context) {
		m_context = context;
	}
	
	public void setHandlerListener(OnOkHandler handler) {
		mOnOkHandler = handler;
	}
	
	private void doFireYesNo(String networkName, String networkAddr){
		Log.d(DEBUG_TAG,"doFireYesNo(int whichButton)");
        if(mOnOkHandler != null)
        	mOnOkHandler.onOk(networkName, networkAddr);
	}
	
	public void Show() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		
		LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_add_network, null);
		final EditText etNetworkName = (EditText)layout.findViewById(R.id.etAddNetworkName);
		final EditText etNetworkAddr = (EditText)layout.findViewById(R.id.etAddNetworkAddr);
		final CheckBox chkNetworkAny = (CheckBox)layout.findViewById(R.id.chkAddNetworkAny);
		
		// Ticking Any only greys out the address field; its text is kept but is not used on OK.
		chkNetworkAny.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked)
					etNetworkAddr.setEnabled(false);
				else
					etNetworkAddr.setEnabled(true);
			}
		});
		
		builder.setTitle("Add Manually")
		.setMessage("Use the below fields to enter your Network Name and Network Address manually. " +
				"If you wish to connect to Any network that matches the Network Name you provide " +
				"(e.g. all optimumwifi hotspots) then check the checkbox Any.")
		.setView(layout)
       .setCancelable(false)
       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
    	   public void onClick(DialogInterface dialog, int which) { 
    		   // handled by the click listener set after show() so the dialog stays open on invalid input
    	   } 
       })
	   .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { 
    	   public void onClick(DialogInterface dialog, int which) {	
    		   dialog.cancel(); 
    	   } 
       });
		
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
		// getButton returns the button only once the dialog is shown, so this must follow show();
		// the View listener replaces the default one that would dismiss the dialog on every click.
		Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String networkName = etNetworkName.getText().toString().trim();
				String networkAddr = etNetworkAddr.getText().toString().trim();

				// Any overrides whatever was typed, so an address left in the disabled field plays
				// no part in validation.
				if(chkNetworkAny.isChecked()){
					networkAddr = NETWORK_ADDR_ANY;
				}
				boolean valid=true, alreadyExists=false;
				if(networkName.isEmpty() || networkAddr.isEmpty()){
					valid=false; // must be not empty
				}else{
					// The pattern wants exactly six two-digit hex pairs joined by colons, in
					// either case: "00:1a:2B:3c:4D:5e" passes, while dashes or a missing pair
					// fail.
					if(
							!networkAddr.matches("^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$") &&
							!networkAddr.equals(NETWORK_ADDR_ANY)
							){
						valid=false; // must be valid BSSID
					}else{
						// The adapter is opened and closed around this one lookup rather than kept
						// open for the life of the dialog.
						MySQLiteAdapter adapter = new MySQLiteAdapter(m_context);
						adapter.open();
						alreadyExists = adapter.trustedNetworkExists(networkName, networkAddr);
						adapter.close();
						if(alreadyExists){
							valid=false; // must not already be trusted
						}
					}
				}
				
				if(valid){ // Network Name and Address Are valid
					doFireYesNo(networkName, networkAddr);
					alertDialog.dismiss();
				}else{ // display error
					// Only the duplicate case gets its own message; empty fields and a bad address
					// share the generic one.
					if(alreadyExists){
						OkDialog dialog = new OkDialog(m_context,"Already Exists","The network you are trying to add already exists",false,false);
						dialog.Show();
					}else{
						OkDialog dialog = new OkDialog(m_context,"Error Validating","The network or address provided is invalid. The network name and address (if 'Any' is not checked) can't be empty. Check you input and try again.",false,false);
						dialog.Show();
					}
				}
			}
		});
	}

}
