/*
 * Shows a single-button message dialog that cannot be cancelled, with text from the constructor
 * rendered as HTML when asked. An optional "don't show again" checkbox reports each change
 * straight to its handler, while pressing OK calls the OK handler and then dismisses. Both
 * handlers are optional; a null one is skipped.
 */
package com.mivoria.wifikill.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivoria.wifikill.R;

public class OkDialog {
	private String DEBUG_TAG = "OkDialog";


	private Context m_context;

	public interface OnOkHandler{
		public void onOk();
	}
	
	public interface OnDontShowAgainHandler{
		public void onDontShowAgain(boolean dontShowAgain);
	}
	
	private OnOkHandler m_OkHandler;
	private OnDontShowAgainHandler m_dontShowAgainHandler;
	private String m_title;
	private String m_message;
	private boolean m_showDontShowAgain;
	/**
	 * When true the message goes through Html.fromHtml, so markup such as <b> is rendered instead
	 * of shown literally.
	 */
	private boolean mTextHtml;

	public OkDialog(Context context, String title,String message,boolean showDontShowAgain,boolean textHtml) {
		m_context = context;
		m_title = title;
		m_message = message;
		m_showDontShowAgain = showDontShowAgain;
		mTextHtml = textHtml;
	}
	
	public void setOkHandlerListener(OnOkHandler handler) {
		m_OkHandler = handler;
	}
	
	public void setDontShowAgainHandlerListener(OnDontShowAgainHandler handler){
		m_dontShowAgainHandler = handler;
	}
	
	private void doFireOk(){
		Log.d(DEBUG_TAG,"doFireYesNo(int whichButton)");
        if(m_OkHandler != null)
        	m_OkHandler.onOk();
	}
	private void doDontShowAgain(boolean b){
		Log.d(DEBUG_TAG,"doDontShowAgain(boolean b)");
		if(m_dontShowAgainHandler != null)
			m_dontShowAgainHandler.onDontShowAgain(b);
	}
	
	
	public void Show() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		
		LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_ok, null);
		final TextView tvMessage = (TextView)layout.findViewById(R.id.tvOkDialogMessage);
		final CheckBox chkOkDialog = (CheckBox)layout.findViewById(R.id.chkOkDialogDontShowAgain);
		
		if(mTextHtml)
			tvMessage.setText(Html.fromHtml(m_message));
		else
			tvMessage.setText(m_message);
		
		// The box is reset before its listener is attached, so this reset never fires the handler.
		chkOkDialog.setChecked(false);
		if(m_showDontShowAgain){
			chkOkDialog.setVisibility(View.VISIBLE);
			// The handler hears every toggle, not only the state at OK, so ticking and then
			// unticking reports true and then false.
			chkOkDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0,boolean arg1) {
					doDontShowAgain(arg1);
				}
			});
		}else{
			// GONE also frees the space the checkbox would take in the layout.
			chkOkDialog.setVisibility(View.GONE);
		}
		
		builder.setTitle(m_title)
       .setCancelable(false)
       .setView(layout)
       .setPositiveButton(m_context.getString(android.R.string.ok), null);
		
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
		// getButton only returns the button after show(), so this has to follow it.
		Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doFireOk();
				alertDialog.dismiss();
			}
		});
	}

}
