/*
 * Contract for swapping or removing support-library fragments, with optional CustomDictionary
 * parameters.
 */
package com.global.synage.nexum.Model;

import android.support.v4.app.Fragment;

public interface ConnectorInterface {

	 public void changeFragment(Fragment fragment, CustomDictionary... params);
	 public void removeFragment(Fragment fragment);
	
}
