/*
 * Builds an about box: inflates the about layout, sets the given title, shows the app version
 * prefixed with "V" and renders the integer PPPP_APIs.ms_verAPI as four dotted numbers, one per
 * byte, most significant first.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.p2p.pppp_api.PPPP_APIs;
import com.velvalia.squla.R;

public class AboutDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	Context context;

	/**
	 * Empty on purpose: the OK button only needs the dialog's default dismissal after a click.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	public AboutDialog(Context context, String title, String version) {
		super(context);
		this.context = context;
		LayoutInflater inflater;

		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = inflater.inflate(R.layout.about, null);
		setView(textEntryView);
		setTitle(title);
		setButton(context.getText(R.string.btn_ok), this);

		((TextView) textEntryView.findViewById(R.id.app_version))
				.setText("V" + version);
		TextView apiVersion = (TextView) textEntryView
				.findViewById(R.id.api_ver);

		StringBuffer verApi = new StringBuffer("API ver: V");
		int iVerNum = 0;
		byte[] verNum = new byte[4];
		// Each step keeps the low byte and then shifts right by 8, so index 3 holds the lowest
		// byte; for example 0x01020304 ends up as 1, 2, 3, 4.
		verNum[3] = (byte) (iVerNum = PPPP_APIs.ms_verAPI);
		verNum[2] = (byte) (iVerNum = iVerNum >>> 8);
		verNum[1] = (byte) (iVerNum = iVerNum >>> 8);
		verNum[0] = (byte) (iVerNum = iVerNum >>> 8);
		// Masking with 0xff prints each byte unsigned, so 0xC8 shows as 200, not -56.
		verApi.append(verNum[0] & 0x000000ff);
		verApi.append('.');
		verApi.append(verNum[1] & 0x000000ff);
		verApi.append('.');
		verApi.append(verNum[2] & 0x000000ff);
		verApi.append('.');
		verApi.append(verNum[3] & 0x000000ff);
		apiVersion.setText(verApi.toString());
	}

}
