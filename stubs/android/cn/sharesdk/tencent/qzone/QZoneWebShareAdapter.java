// Stand-in for ShareSDK's QZone web share page hooks (sharing service, not rebuilt); never shown.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class QZoneWebShareAdapter extends AuthorizeAdapter {
}
