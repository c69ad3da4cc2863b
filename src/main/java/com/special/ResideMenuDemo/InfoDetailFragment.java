/*
 * Activity that shows a detail text passed in its launch intent under a fixed terms-and-conditions
 * title, with a back button that finishes it.
 */
package com.special.ResideMenuDemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.madmadgroup.godtaxi.R;
import com.manager.UtiltiesManager;

import object.NewsObject;

public class InfoDetailFragment extends Activity{
	
	private Button backBtn;
	private TextView title,tv_detail;
	private NewsObject currentDetailObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so any locale it sets applies when the
		// layout and strings load.
		UtiltiesManager.updateLanguageLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail_layout);
		backBtn = (Button) findViewById(R.id.title_bar_left_menu);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.t_and_c));
		
		try {
			// Any exception from reading or casting the "newsObject" extra is caught and ignored.
			currentDetailObject= (NewsObject) getIntent().getExtras().getSerializable("newsObject");
    	} catch (Exception e) {
    	}
    	tv_detail.setText(currentDetailObject.getDetail());
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
