/*
 * Asks a yes-or-no question in a dialog that the back key or an outside touch cannot close, and
 * reports the choice to an optional handler as BUTTON_YES or BUTTON_NO. The handler is called
 * before the dialog closes.
 */
package com.mivoria.wifikill.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class YesNoDialog {
	private String DEBUG_TAG = "YesNoDialog";

	/**
	 * These are the class's own codes, not the platform's DialogInterface button constants, so
	 * handlers must compare against them.
	 */
	public static final int BUTTON_YES = 1;
	public static final int BUTTON_NO = 2;

	private Context m_context;

	public interface OnYesNoHandler{
		public void onYesNo(int whichButton);
	}
	private OnYesNoHandler m_yesNoHandler;
	private String m_title;
	private String m_message;

	public YesNoDialog(Context context, String title,String message) {
		m_context = context;
		m_title = title;
		m_message = message;
	}
	
	public void setHandlerListener(OnYesNoHandler handler) {
		m_yesNoHandler = handler;
	}
	
	private void doFireYesNo(int whichButton){
		Log.d(DEBUG_TAG,"doFireYesNo(int whichButton)");
        if(m_yesNoHandler != null)
        	m_yesNoHandler.onYesNo(whichButton);
	}
	
	public void Show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(m_title)
       .setMessage(m_message)
       .setCancelable(false)
       .setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
    	   public void onClick(DialogInterface dialog, int which) { 
    		   doFireYesNo(YesNoDialog.BUTTON_YES);
    		   dialog.dismiss();
    	   } 
       })
	   .setNegativeButton("No", new DialogInterface.OnClickListener() { 
    	   public void onClick(DialogInterface dialog, int which) {	
    		   doFireYesNo(YesNoDialog.BUTTON_NO);
    		   // Cancelling from a button still closes the dialog; setCancelable(false) only
    		   // blocks the back key and outside touches.
    		   dialog.cancel(); 
    	   } 
       });
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
