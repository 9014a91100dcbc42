/*
 * An activity that closes itself as soon as it is created, showing nothing.
 */
package lim.goguma.edge.clock.util;

import android.app.Activity;
import android.os.Bundle;

public class AvoidSmartManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.finish();
	}
}
