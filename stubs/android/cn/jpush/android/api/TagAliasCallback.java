// Stand-in for JPush's alias callback type (push service, not rebuilt); the app passes null.
package cn.jpush.android.api;

public interface TagAliasCallback {
}
