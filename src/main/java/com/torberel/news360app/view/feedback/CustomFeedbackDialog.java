/*
 * Shows a dialog without a title that holds a message and up to three action buttons. The buttons
 * exist twice in the same layout, once in a portrait panel and once in a landscape panel. Each
 * button call writes the text, listener and visibility to both copies at the same index. As a
 * result, setOrientation only swaps which panel is visible, and the same buttons appear either
 * way. The constructor picks the starting panel from UIUtils.isLandscape.
 */
package com.torberel.news360app.view.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomFeedbackDialog extends Dialog {
	
	private Button button1;
	private Button button2;
	private Button button3;
	
	private Button button1land;
	private Button button2land;
	private Button button3land;
	
	
	private View buttonsLayout; 
	private View buttonsLayoutLand; 
	
	private TextView message;
	
	/**
	 * Index 0 to 2 maps to button_1 to button_3, and buttonsLand holds the _h twins in the same
	 * order. The index-based setters rely on both lists matching this way.
	 */
	private List<Button> buttons = new ArrayList<Button>();
	private List<Button> buttonsLand = new ArrayList<Button>();
	
	public CustomFeedbackDialog(Context context) {
		super(context);
		
		// This must come before setContentView, because the platform rejects window features that
		// are requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.smart_view_feedback_dialog_buttons);
			
		button1 = ((Button)findViewById(R.id.button_1));
		button2 = ((Button)findViewById(R.id.button_2));
		button3 = ((Button)findViewById(R.id.button_3));
		
		button1land = ((Button)findViewById(R.id.button_1_h));
		button2land = ((Button)findViewById(R.id.button_2_h));
		button3land = ((Button)findViewById(R.id.button_3_h));
		
		buttonsLayout = (View) findViewById(R.id.button_panel);
		buttonsLayoutLand = (View) findViewById(R.id.button_panel_h);
		
		
		buttonsLand.add(button1land);
		buttonsLand.add(button2land);
		buttonsLand.add(button3land);
		
		buttonsLayoutLand.setVisibility(View.VISIBLE);
		buttonsLayout.setVisibility(View.GONE);
		
		buttons.add(button1);
		buttons.add(button2);
		buttons.add(button3);
		
		// These visibility settings, like the pair above, are overwritten by setOrientation at the
		// end of the constructor, so the panel that is actually shown is decided there.
		buttonsLayoutLand.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.VISIBLE);
				
		message = ((TextView)findViewById(R.id.message));
		
		setOrientation(UIUtils.isLandscape(getContext()));
	}
	
	public void setMessage(String message) {
		
		this.message.setText(message);
		
	}
	
	/**
	 * buttonNumber must be 0, 1 or 2. Any other value makes the first list lookup throw
	 * IndexOutOfBoundsException before either copy is changed.
	 */
	public void setButtonEnabled(int buttonNumber, String text, View.OnClickListener listener) {
		
		buttons.get(buttonNumber).setText(text);
		buttons.get(buttonNumber).setOnClickListener(listener);
		buttons.get(buttonNumber).setVisibility(View.VISIBLE);
		
		buttonsLand.get(buttonNumber).setText(text);
		buttonsLand.get(buttonNumber).setOnClickListener(listener);
		buttonsLand.get(buttonNumber).setVisibility(View.VISIBLE);
	}
	
	/**
	 * GONE means the hidden button takes no space in its panel. Its text and listener are left as
	 * they were.
	 */
	public void setButtonDisabled(int buttonNumber) {
		
		buttons.get(buttonNumber).setVisibility(View.GONE);
		
		buttonsLand.get(buttonNumber).setVisibility(View.GONE);
	}
	
	public void setOrientation(boolean land) {
		if (land) {
			buttonsLayout.setVisibility(View.GONE);
			buttonsLayoutLand.setVisibility(View.VISIBLE);
		}
		else {
			buttonsLayout.setVisibility(View.VISIBLE);
			buttonsLayoutLand.setVisibility(View.GONE);
		}
	}
}
