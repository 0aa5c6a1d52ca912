/*
 * Full-screen viewer for one image file whose path arrives in the intent extras under
 * util.show_file; a tap on the image closes it.
 */
package com.cyrelix.birds;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class ShowActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.show);

	    Bundle bundle = getIntent().getExtras();
	    String fname = bundle.getString(util.show_file);
	    // A null or empty path leaves nothing to show, so the activity finishes at once.
	    if(fname != null && !fname.isEmpty())
	    {
		ImageView img = (ImageView) findViewById(R.id.imgShow);
		File df = new File(fname);
	
		Uri uriToImage = Uri.fromFile(df);
		img.setImageURI(uriToImage);
		img.setOnClickListener(this);
	    }
	    else
	    {
		this.finish();
	    }
	}

	@Override
	public void onClick(View v) 
	{
	    this.finish();
	}

}
