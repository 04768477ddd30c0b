// Stand-in for the cocos2d-x game engine's Lua bridge (org.cocos2dx.lib): there is no Lua VM here,
// so a script handed to the engine is written to the log the engine keeps.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int evalLuaString(String code) {
		Log.i("Cocos2dxLua", code);
		return 0;
	}
}
