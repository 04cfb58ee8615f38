/*
 * Stand-in for the JPush SDK's TagAliasCallback: the result of JPushInterface.setAlias
 * (code 0 = set), on the main thread.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
