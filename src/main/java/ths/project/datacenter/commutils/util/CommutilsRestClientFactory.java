/*
 * Holds the base address of the data management platform's web service, read once at class load
 * from context property "dcp.resourcecatalog.api.clienturl" with an empty string when it is
 * absent. It also holds endpoint paths to be joined to that address. The address is a mutable
 * static, so setHOSTS changes it for every later reader in the process.
 */
package ths.project.datacenter.commutils.util;

import ths.jdp.core.context.PropertyConfigure;
import ths.project.util.MapUtil;

public class CommutilsRestClientFactory {

	//调用数据管理平台接口
	public static String HOSTS = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(), "dcp.resourcecatalog.api.clienturl","");

	/**
	 * Each path ends in "?", so a query string can follow directly after HOSTS plus the path.
	 */
	public static final String RESOURCE_CATALOGTREE=  "/ws/datafactory/IresourceCatlog-getResourceCatalogTree.vm?";
	public static final String RESOURCE_DATASETPAGE=  "/ws/datafactory/IresourceCatlog-getDatSetPage.vm?";
	public static final String RESOURCE_ISHAVEURL =  "/ws/datafactory/IresourceCatlog-ishaveurl.vm?";
	public static final String RESOURCE_ISHAVEURL_MANAGER =  "/ws/datafactory/IresourceCatlog-ishaveurl_manager.vm?";
	public static final String RESOURCE_DATASET =  "/ws/datafactory/IresourceCatlog-getDatSet.vm?";
	public static final String RESOURCE_DATASETREPORTCOLUMN =  "/ws/datafactory/IresourceCatlog-getDataSetReportColumn.vm?";

	/**
	 * @return the hOSTS
	 */
	public static String getHOSTS() {
		return HOSTS;
	}

	/**
	 * @param hOSTS the hOSTS to set
	 */
	public static void setHOSTS(String hOSTS) {
		// Replaces the shared static value for all callers, not per instance.
		HOSTS = hOSTS;
	}

}
