/*
 * Holds the tag service address, read from the settings once when the class first loads; an unset
 * key gives the text "null".
 */
package ths.project.datacenter.consts;

import ths.jdp.core.context.PropertyConfigure;

public class StaticSession {

	// 标签服务地址
	public static final String DEPLOY_TAG_URL = String.valueOf(PropertyConfigure.getProperty("dcp.tag.api.clienturl"));
}
