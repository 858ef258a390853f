/*
 * Hosts the Capacitor bridge, registering the updates plugin before super.onCreate builds the
 * bridge.
 */
package games.projectabyss.client;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity { @Override public void onCreate(Bundle savedInstanceState) { registerPlugin(AbyssUpdatesPlugin.class); super.onCreate(savedInstanceState); } }
