/*
 * Serves resource catalog pages and JSON endpoints. Most of them forward the request parameters to
 * a remote service at CommutilsRestClientFactory.HOSTS plus a path constant, then return the reply
 * in a view model or as a string. getDataSetReportColumns instead reads a dataset's report URL
 * through ResourceUtilsService and derives a report name from it. It then asks the report service
 * for that report's columns and builds a flat tree of id, pId and name nodes.
 */
package ths.project.datacenter.commutils.web.resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.jasig.cas.client.util.AssertionHolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.commutils.util.CommutilsRestClientFactory;
import ths.project.datacenter.commutils.web.resource.service.ResourceUtilsService;
import ths.project.util.RestClient;
import ths.project.util.UrlUtil;

@Controller
@RequestMapping("/resourceutils")
public class ResourceUtilsController {
	@Autowired
	private ResourceUtilsService resourceUtilsService;
	/**
	 * Field injection sets this after construction, so the injected bean replaces the instance
	 * from the initializer.
	 */
	@Autowired
	private RestClient restClient = new RestClient();

	/**
	 * 资源目录列表视图
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("showlist")
	public ModelAndView showList(@RequestParam Map<String, Object> param) throws Exception {
		ModelAndView mv = new ModelAndView("/datacenter_commutils_core/resourceutils/resourceutils-showlist");
		// getMethodGetUrl encodes the parameters into the GET URL; catalogTree below makes the
		// same call but returns JSON instead of a view.
		String url = restClient.getMethodGetUrl(CommutilsRestClientFactory.HOSTS
				+ CommutilsRestClientFactory.RESOURCE_CATALOGTREE, param);
		List<Map<String, Object>> list = restClient.getRest(url);
		mv.addObject("lists", list);
		return mv;
	}
	
	@RequestMapping("datasetlist")
	public ModelAndView datasetList(Paging<Map<String, Object>> pageInfo,
			@RequestParam Map<String, String> param) throws Exception {
		ModelAndView mv = new ModelAndView("/datacenter_commutils_core/resourceutils/resourceutils-datasetlist");
		String url = CommutilsRestClientFactory.HOSTS
				+ CommutilsRestClientFactory.RESOURCE_DATASETPAGE;
		// The remote page is fetched by POST and replaces the incoming paging object; the host is
		// also passed to the view.
		pageInfo = restClient.getRestPage(pageInfo, url, param,
				HttpMethod.POST);
		mv.addObject("pageInfo", pageInfo);
		mv.addObject("host",CommutilsRestClientFactory.HOSTS);
		return mv;
	}
	@RequestMapping("data")
	public ModelAndView list(Paging<Map<String, Object>> pageInfo,
			@RequestParam Map<String, String> param) throws Exception {
		// Only renders the view; the paging object and parameters are not used.
		ModelAndView mv = new ModelAndView("/datacenter_commutils_core/resourceutils/resourceutils-data");
		return mv;
	}
	@RequestMapping("catalogtree")
	@ResponseBody
	public String catalogTree(Paging<Map<String, Object>> pageInfo,
			@RequestParam Map<String, Object> param) throws Exception {
		String url = restClient.getMethodGetUrl(CommutilsRestClientFactory.HOSTS
				+ CommutilsRestClientFactory.RESOURCE_CATALOGTREE, param);
		List<Map<String, Object>> list = restClient.getRest(url);
		return JSONArray.fromObject(list).toString();
	}
	@RequestMapping("ishaveurl")
	@ResponseBody
	public String ishaveurl(@RequestParam Map<String, Object> param) throws Exception {
		// The user id comes from the CAS assertion and overwrites any userid sent in the request.
		String userid = AssertionHolder.getAssertion().getPrincipal().getName();
		param.put("userid", userid);
		String url = restClient.getMethodGetUrl(CommutilsRestClientFactory.HOSTS
				+ CommutilsRestClientFactory.RESOURCE_ISHAVEURL, param);
		List<Map<String, Object>> list = restClient.getRest(url);
		return JSONArray.fromObject(list).toString();
	}
	
	@RequestMapping("ishaveurl_manager")
	@ResponseBody
	public String ishaveurl_manager(@RequestParam Map<String, Object> param) throws IOException{
		String url = restClient.getMethodGetUrl(CommutilsRestClientFactory.HOSTS
				+ CommutilsRestClientFactory.RESOURCE_ISHAVEURL_MANAGER, param);
		// Unlike ishaveurl, no userid is added and the remote reply is returned as raw text.
		return restClient.getRestString(url);
	}
	@RequestMapping("getDataset")
	@ResponseBody
	public Map<String,Object> getDataset(@RequestParam Map<String, Object> param) throws IOException{
		String url = restClient.getMethodGetUrl(CommutilsRestClientFactory.HOSTS
				+ CommutilsRestClientFactory.RESOURCE_DATASET, param);
		// Sent as GET with no body; the remote JSON is returned as a map.
		return restClient.getRestMap(url, null, HttpMethod.GET);
	}
	@RequestMapping("getDataSetReportColumns")
	@ResponseBody
	public String getDataSetReportColumns(@RequestParam Map<String, Object> param) throws Exception{
		//查询数据集数据
		Map<String, Object> mapinfo = resourceUtilsService.getDataSetReportXmlAndParams(param);
		// Without a REPORT_URL the response is an empty JSON array.
		String report_url=MapUtils.getString(mapinfo, "REPORT_URL");
		List<Map<String, Object>> columnlist = new ArrayList<>();
		if(!StringUtils.isEmpty(report_url)){
			String dataSetId = MapUtils.getString(mapinfo, "DATASET_ID");
			Map<String, Object> rootmap = new HashMap<>();
			// The dataset itself becomes the root node with a null pId; each column node points to
			// it through pId set to dataSetId.
			rootmap.put("id", dataSetId);
			rootmap.put("pId", null);
			rootmap.put("name", MapUtils.getString(mapinfo, "DATASETNAME"));
			columnlist.add(rootmap);
			//报表服务根地址
			String reportContext = String.valueOf(PropertyConfigure.getProperty("dcp.resourcecatalog.api.clienturl"));
		
			//将xml地址按规则截取
			Map<String,String> urlParamMap=UrlUtil.URLRequest(report_url);
			// A URL carrying a funcurl parameter is parsed again with URLRequestTow. Otherwise, a
			// URL not starting with / supplies its own root through getProRootUrl, replacing the
			// configured clienturl.
			if(!StringUtils.isEmpty(urlParamMap.get("funcurl"))){
				urlParamMap=UrlUtil.URLRequestTow(report_url);
			}else if(!report_url.startsWith("/")){
				reportContext = UrlUtil.getProRootUrl(report_url);
			}
			String reportName=MapUtils.getString(urlParamMap, "xmlname");
			String url;
			// With no xmlname only the root node is returned. Otherwise a reportName of sales
			// gives reportContext/report/api/sales/showColumns, posted with an empty map and read
			// at the JSON path $.showColumns.
			if(!StringUtils.isEmpty(reportName)){
				url = reportContext + "/report/api/" + reportName + "/showColumns";
				Map<String,String> tempMap = new HashMap<>();
				List<Map<String,Object>> columns = restClient.getRestList(url, tempMap,HttpMethod.POST,"$.showColumns");
				if(columns!=null&&columns.size()>0){
						for(Map<String,Object> map:columns){
							Map<String,Object> newmap = new HashMap<>();
							// The name joins the column name and description, so colname AMT with
							// coldescr amount gives AMT【amount】. A null description gives an empty
							// name, and id keeps the raw colname, null included.
							String id = map.get("colname")==null?"":map.get("colname").toString();
							String name = map.get("coldescr")==null?"":(id+"【"+map.get("coldescr").toString()+"】");
							newmap.put("id", map.get("colname"));
							newmap.put("pId", dataSetId);
							newmap.put("name", name);
							columnlist.add(newmap);
					    }
				}
			
		 }																		  
	    }
	
		return JSONArray.fromObject(columnlist).toString();
	}
	@RequestMapping("reportcolumntree")
	public ModelAndView reportColumnTree(@RequestParam Map<String,String> param) throws Exception {
		ModelAndView mv = new ModelAndView("/datacenter_commutils_core/resourceutils/resourceutils-reportcolumntree");
		// Only the dataset id is handed to the view.
		String datasetid = param.get("datasetid");
		mv.addObject("datasetid", datasetid);
		return mv;
	}
	
}
