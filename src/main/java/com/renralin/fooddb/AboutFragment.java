/*
 * Inflates the about layout and wires its top-left button to toggle the side menu of the hosting
 * activity. The cast requires the host to be Main2Activity; any other host throws
 * ClassCastException when the button is clicked.
 */
package com.renralin.fooddb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ralvevik.R;
import com.renralin.Main2Activity;

/**
 * 关于
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_about, null);
		view.findViewById(R.id.imgbtn_top_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Main2Activity) getActivity()).toggle();
			}
		});
		return view;
	}
}
