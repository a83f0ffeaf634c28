/*
 * Serves tree data as JSON strings for front-end tree widgets. showTree picks a service query by
 * the treetype parameter and marks nodes whose ID appears in dvalue as checked and expanded. It
 * then renames the upper-case column keys to pId, id, name and isParent. showTagTree reads its
 * tree from a remote tag service whose URL must lie under the deployed tag address, and unpacks
 * extra parameters packed into that URL's query string. getTagThemes returns the service's tag
 * themes map wrapped in a JSON array.
 */
package ths.project.datacenter.commutils.web.tools;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.collections.MapUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import ths.project.datacenter.authority.AuthorityHandle;
import ths.project.datacenter.commutils.web.tools.service.CommutilsToolsService;
import ths.project.datacenter.consts.StaticSession;
import ths.project.util.ApiHandler;
import ths.project.util.StringUtil;

@Controller
@RequestMapping(value = "/tools/commutils-tools")
public class CommutilsToolsController {
	@Autowired
	private CommutilsToolsService commToolsService;
	
	@Autowired
	private AuthorityHandle authorityHandle;
	
	
	@RequestMapping(value = "showtree")
	@ResponseBody
	public String showTree(@RequestParam Map<String, Object> param) {
		List<Map<String, Object>> tree_list = new ArrayList<Map<String, Object>>();
		// Client-supplied authority keys are dropped first, so only the region branch below can
		// set them, from the server-side filter.
		param.remove("authority_flag");
		param.remove("authority_sql");
		// A missing or unknown treetype leaves tree_list empty, so the response is "[]".
		if (param.containsKey("treetype")&&"region".equals(param.get("treetype"))) {
			//地区树权限补丁
			 String authority_sql = authorityHandle.dataFilterByTree("A.REGIONCODE");
			 if (!StringUtil.isEmpty(authority_sql)) {
				 param.put("authority_flag", "1");
				 param.put("authority_sql", authority_sql);
			 }
			tree_list = commToolsService.getRegionTree(param);
		}else if(param.containsKey("treetype")&&"trade".equals(param.get("treetype"))){
			tree_list = commToolsService.getTradeTree(param);
		}else if (param.containsKey("treetype")&&"dictionary".equals(param.get("treetype"))){
			tree_list = commToolsService.getDictionaryTree(param);
		}else if (param.containsKey("treetype")&&"wsystem".equals(param.get("treetype"))){
			tree_list = commToolsService.getWsystemTree(param);
		}
		
		if (!StringUtil.isEmpty(tree_list) && tree_list.size() > 0) {
			for(Map<String, Object> pmap : tree_list) {
				// dvalue is a comma-separated ID list: dvalue "11,12" marks the nodes whose ID is
				// 11 or 12. When dvalue is given, each node must carry an ID.
				if (param.containsKey("dvalue") && !StringUtil.isEmpty(param.get("dvalue"))
						&& Arrays.asList(param.get("dvalue").toString().split(",")).contains(pmap.get("ID").toString())) {
					pmap.put("checked", true);
					pmap.put("expandFlag", true);
				}
			}
		}
		// The renames act on the serialized text, so they hit matching keys at any depth; the
		// replaceAll pattern has no regex metacharacters and behaves like replace.
		return JSONArray.fromObject(tree_list).toString().replaceAll("\"PID\":", "\"pId\":")
				.replace("\"ID\":", "\"id\":").replace("\"NAME\":", "\"name\":").replace("\"ISPARENT\":","\"isParent\":");
	}
	
	
	/**
	 * 查询企业标签树
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "showtagtree")
	@ResponseBody
	public String showTagTree(@RequestParam Map<String, Object> param) throws Exception {
		List<Map<String, Object>> tree_list = new ArrayList<Map<String, Object>>();
		if(param.containsKey("serverUrl")&&!StringUtil.isEmpty(param.get("serverUrl"))){
			String url = MapUtils.getString(param, "serverUrl");
			// Only URLs starting with the deployed tag address plus a slash are accepted; anything
			// else aborts the request with an exception.
			if(!url.startsWith(StaticSession.DEPLOY_TAG_URL + "/")){
				throw new Exception("请求参数异常，参数【serverUrl】不合法！");
			}
			param.remove("serverUrl");
			URIBuilder ub = new URIBuilder(url);
			List<NameValuePair> ps = ub.getQueryParams();
			if(ps!=null&&ps.size()>0){
				for(NameValuePair nvp:ps){
					// A value may pack extra parameters separated by one or more $ signs. For
					// q=a$level=2$x=y the map gets q=a, level=2 and x=y; any piece without exactly
					// one key and one value is skipped.
					String[] _params = nvp.getValue().split("[$]{1,}");
					if(_params.length>1){
						for(int i=0;i<_params.length;i++){
							if(i==0){
								param.put(nvp.getName(),_params[i]);
							}else{
								String[] _pv = _params[i].split("[=]{1,}");
								if(_pv.length==2){
									param.put(_pv[0], _pv[1]);
								}
							}
						}
						
					}else{
						param.put(nvp.getName(),nvp.getValue());
					}
					
				}
			}
		   // The query string is stripped from the URL because its parameters now travel in param
		   // to httpGet.
		   ub.clearParameters();
		    url = ub.build().toString();
			// 通过标签服务获取标签树
			String tag = new ApiHandler().httpGet(url, param);
			if(!StringUtil.isEmpty(tag)){
				// The reply is parsed once to find its shape: an object contributes its data list,
				// while an array is used as is.
				Object obj = new ObjectMapper().readValue(tag, Object.class);
				if(obj instanceof Map){
					Map<String, Object> tag_rmap = new ObjectMapper().readValue(tag, HashMap.class);
					// 转换树展示数据
					if(!StringUtil.isEmpty(tag_rmap)&&tag_rmap.containsKey("data")&&!StringUtil.isEmpty(tag_rmap.get("data"))){
						tree_list.addAll((List<Map<String, Object>>) tag_rmap.get("data"));
					}
				}else{
					List<Map<String, Object>> rlist = new ObjectMapper().readValue(tag, ArrayList.class);
					tree_list.addAll(rlist);
				}
			}
			
		}
		return JSONArray.fromObject(tree_list).toString().replaceAll("\"PID\":", "\"pId\":")
				.replace("\"ID\":", "\"id\":").replace("\"NAME\":", "\"name\":").replace("\"ISPARENT\":","\"isParent\":");
		
	}
	
	
	/**
	 * 查询标签主题
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "getTagThemes")
	@ResponseBody
	public String getTagThemes(@RequestParam Map<String, Object> param) throws Exception {
		return JSONArray.fromObject(commToolsService.getTagThemes(param)).toString();
	}
	
}
