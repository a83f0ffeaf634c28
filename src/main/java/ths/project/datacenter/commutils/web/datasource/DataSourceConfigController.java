/*
 * Spring MVC controller under /datasource for data source configuration: list, authorization and
 * add/edit pages, code uniqueness check, save, delete, connection test, import from the metadata
 * platform, and per-source user grants. The three page handlers first merge
 * authorityHandle.getValidAdmin() into the request parameters. They then query through
 * DataSourceConfigService and copy the parameters into the model. Save and connection test first
 * pass the request through decryptPwd and continue only when it reports code 1, with the decrypted
 * password replacing the submitted one. Save also requires the posted form token to match the one
 * in the session.
 */
package ths.project.datacenter.commutils.web.datasource;

import com.arronlong.httpclientutil.HttpClientUtil;
import com.arronlong.httpclientutil.common.HttpConfig;
import com.arronlong.httpclientutil.exception.HttpProcessException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.authority.AuthorityHandle;
import ths.project.datacenter.commutils.web.datasource.service.DataSourceConfigService;
import ths.project.util.StringUtil;

@Controller
@RequestMapping("/datasource")
public class DataSourceConfigController {
	@Autowired
	private DataSourceConfigService dataSourceConfigService;
	@Autowired
	private AuthorityHandle authorityHandle; // 权限处理器

	@RequestMapping("data-source-config!showlist")
	public ModelAndView showList(Paging<Map<String, Object>> pageInfo, @RequestParam Map<String, Object> param) throws Exception{
		ModelAndView mv = new ModelAndView("/datacenter_commutils_core/datasource/data-source-config-showlist");
		// putAll overwrites request parameters that share a key with the admin values, so those
		// values cannot be set from the query string.
		param.putAll(authorityHandle.getValidAdmin());
		mv.addObject("pageInfo", dataSourceConfigService.getDataSourceList(pageInfo, param));
		String meta_url = String.valueOf(PropertyConfigure.getProperty("jdp.meta.api.clienturl"));
		String dc_datasource_delete = String.valueOf(PropertyConfigure.getProperty("dcp.public.api.datasource.delete"));
		// show_meta lets the page offer metadata import only when a metadata API URL is
		// configured; the delete property is passed to the view unchanged.
		if(StringUtil.isNotBlank(meta_url)){
			mv.addObject("show_meta","1");
		}
		if(StringUtil.isNotBlank(dc_datasource_delete)){
			mv.addObject("dc_datasource_delete",dc_datasource_delete);
		}
		// All parameters, including the merged admin values, go to the view so filters survive a
		// re-render.
		mv.addAllObjects(param);
		return mv;
	}
	
	@RequestMapping("data-source-config!showAuthorize")
	public ModelAndView showAuthorize(Paging<Map<String, Object>> pageInfo, @RequestParam Map<String, Object> param){
		ModelAndView mv = new ModelAndView("/datacenter_commutils_core/datasource/data-source-config-authorize");
		param.putAll(authorityHandle.getValidAdmin());
		// Data source details load only for a non-empty pkid, but the user list for the page is
		// always queried.
		if(param.containsKey("pkid") && !(StringUtil.isEmpty(param.get("pkid")))){
			mv.addObject("datasource", dataSourceConfigService.getDataSourceInfo(param));
		}
		mv.addObject("pageInfo", dataSourceConfigService.getDataSourceUserInfo(pageInfo, param));
		mv.addAllObjects(param);
		return mv;
	}
	
	@RequestMapping("data-source-config!showaddoredit")
	public ModelAndView showAddOrEdit(HttpServletRequest request,@RequestParam Map<String, Object> param){
		ModelAndView mv = new ModelAndView("/datacenter_commutils_core/datasource/data-source-config-addoredit");
		param.putAll(authorityHandle.getValidAdmin());
		// The request is handed to the service before rendering the add/edit form.
		dataSourceConfigService.setResInfo(request);
		if(param.containsKey("pkid") && !(StringUtil.isEmpty(param.get("pkid")))){
			mv.addObject("rdata", dataSourceConfigService.getDataSourceInfo(param));
		}
		mv.addAllObjects(param);
		return mv;
	}
	
	@RequestMapping("data-source-config!checkcode")
	@ResponseBody
	public String checkByCode(@RequestParam Map<String, Object> param) throws Exception{
		Map<String,Object> rdata = dataSourceConfigService.getCheckByCode(param);
		// "success" only when CNUM is present and equals "0", meaning no matching record; CNUM 2
		// or a missing key gives "error".
		if(rdata.containsKey("CNUM")){
			if( "0".equals(String.valueOf(rdata.get("CNUM"))) ){
				return "success";
			}
		}
		return "error";
	}
	
	@RequestMapping("data-source-config!savedatasource")
	@ResponseBody
	public Map<String,Object> saveDataSource(HttpServletRequest request,@RequestParam Map<String, Object> param) throws Exception{
		Map<String,Object> rdata = new HashMap<String,Object>();
		// Proceeds only when the posted data_source_param_token equals the session's; otherwise
		// code 0 with an abnormal-submission message.
		if(String.valueOf(request.getSession().getAttribute("data_source_param_token")).equals(param.get("data_source_param_token"))){
			rdata = dataSourceConfigService.decryptPwd(request, param);
			// The decryptPwd result doubles as the response; when its code is not 1 it is returned
			// unchanged, carrying whatever it reports.
			if( rdata.containsKey("code") && Integer.valueOf(String.valueOf(rdata.get("code"))) == 1){
				param.put("password", rdata.get("password"));
				if(dataSourceConfigService.saveOrModifyDataSource(param) == "success"){
					rdata.put("code", 1);
				}else{
					rdata.put("code", 0);
					rdata.put("msg", "保存失败！");
				}
			}
		}else{
			rdata.put("code", 0);
			rdata.put("msg", "保存失败！失败原因【异常提交】！");
		}
		return rdata;
	}
	
	@RequestMapping("data-source-config!deletedatasource")
	@ResponseBody
	public String deleteDataSource(@RequestParam Map<String, Object> param) throws Exception{
		if(param.containsKey("id") && !( StringUtils.isEmpty(param.get("id")) ) ){
			// Ids are split on runs of commas, so "a,,b" gives ["a","b"]; a leading comma still
			// yields an empty first element. Success requires at least one deleted row.
			param.put("pkids", String.valueOf(param.get("id")).split("[,]{1,}"));
			if(dataSourceConfigService.deleteDataSource(param) > 0){
				return "success";
			}
		}
		return "error";
	}
	
	@RequestMapping("data-source-config!testconnection")
	@ResponseBody
	public Map<String,Object> testConnection(HttpServletRequest request,@RequestParam Map<String, Object> param) throws Exception{
		// When decryption does not report code 1, its result is returned as is and no connection
		// is attempted.
		Map<String,Object> rdata = dataSourceConfigService.decryptPwd(request, param);
		if( rdata.containsKey("code") && Integer.valueOf(String.valueOf(rdata.get("code"))) == 1){
			param.put("password", rdata.get("password"));
			rdata = dataSourceConfigService.testConnection(param);
		}
		return rdata;
	}
	
	@RequestMapping("data-source-config!saveMetaDataSource")
	@ResponseBody
	public Map<String,Object> saveMetaDataSource(@RequestParam Map<String, Object> param) throws Exception{
		Map<String,Object> rdata = new HashMap<String,Object>();
		String meta_url = String.valueOf(PropertyConfigure.getProperty("jdp.meta.api.clienturl"));
		
		// Starts as an empty array so the parsing below has valid JSON if the request is skipped.
		String meta_json = "[]";
		StringBuffer meta_name = new StringBuffer();
		List<Map<String,Object>> paramList = new ArrayList<Map<String,Object>>();
		if(StringUtil.isNotBlank(meta_url)){
			try {
				// A reply shaped as a JSON object is treated as an error: its Status becomes the
				// code and its msg is forwarded. Only an array reply reaches the import loop, and
				// a transport failure gives code 0.
				meta_json = HttpClientUtil.send(HttpConfig.custom().url(meta_url+"/meta/api/datasource/datasources"));
				if(meta_json.startsWith("{") && meta_json.endsWith("}")){
					JSONObject jsonObject = JSONObject.fromObject(meta_json);
					rdata.put("code", jsonObject.get("Status"));
					rdata.put("msg", "访问元数据平台接口错误信息："+jsonObject.get("msg"));
					return rdata;
				}
			} catch (HttpProcessException e) {
				rdata.put("code", 0);
				rdata.put("msg", "导入失败！原因：【元数据】接口连失败");
				return rdata;
			}
			JSONArray jsonArray = JSONArray.fromObject(meta_json);
			for(int i=0;i<jsonArray.size();i++) {
			    Map<String,Object> paramMap = new HashMap<String,Object>();
			    JSONObject jsonObject = jsonArray.getJSONObject(i);
			    // The name is checked for duplicates through the shared param map; CNUM above 0
			    // records the name as a duplicate. Otherwise a new record gets random pkid and
			    // code values, adapter code "1", and the password as received from the metadata
			    // platform.
			    param.put("datasourcename", jsonObject.get("data_source_name"));
			    if(Integer.valueOf(String.valueOf(dataSourceConfigService.getCheckByCode(param).get("CNUM")))>0){
			    	meta_name.append(jsonObject.get("data_source_name")).append("、");
			    }else{
			    	paramMap.put("pkid", UUID.randomUUID().toString().toLowerCase());
					paramMap.put("datasourcecode", UUID.randomUUID().toString().toLowerCase());
					paramMap.put("datasourcename", jsonObject.get("data_source_name"));
					paramMap.put("adaptercode", "1");
					paramMap.put("adaptername", "DB数据字典采集适配器");
					
					paramMap.put("jdbcurl", jsonObject.get("jdbcUrl"));
					paramMap.put("username", jsonObject.get("username"));
					paramMap.put("password", jsonObject.get("password"));
					paramMap.put("remarks", "来源【元数据】数据源");
					paramMap.put("dirverclass", jsonObject.get("driverClass"));
					
					paramMap.put("updatetime",new Date());
					
					paramList.add(paramMap);
			    }
			}
			// Only new entries are saved, in one batch call. Duplicate names are joined with "、"
			// and the trailing separator is cut at lastIndexOf, so "A、B、" is reported as "A、B".
			if(paramList.size()>0){
				if("success".equals(dataSourceConfigService.saveOrModifyDataSource(paramList))){
					rdata.put("code", 1);
					if(StringUtils.isEmpty(meta_name.toString())){
						rdata.put("msg", "【元数据】数据源同步成功！");
					}else{
						rdata.put("msg", "【元数据】数据源同步成功！其中【"+meta_name.substring(0, meta_name.lastIndexOf("、"))+"】重复.");
					}
				}else{
					rdata.put("code", 0);
					rdata.put("msg", "【元数据】数据源同步失败！");
				}
			}else{
				// With nothing new to save, for example when every entry was a duplicate, the
				// result is still code 1.
				rdata.put("code", 1);
				if(StringUtils.isEmpty(meta_name.toString())){
					rdata.put("msg", "【元数据】数据源同步成功！");
				}else{
					rdata.put("msg", "【元数据】数据源同步成功！其中【"+meta_name.substring(0, meta_name.lastIndexOf("、"))+"】重复.");
				}
			}
		}else{
			rdata.put("code", 0);
			rdata.put("msg", "导入失败！原因：【元数据】接口不存在");
		}
		return rdata;
	}
	
	@RequestMapping("data-source-config!saveDataSourceUser")
	@ResponseBody
	public Map<String,Object> saveDataSourceUser(@RequestParam Map<String, Object> param) throws Exception{
		Map<String,Object> rdata = new HashMap<String,Object>();
		// Both lists are split before validation. userNames must have at least as many entries as
		// loginNames, and pairs are formed by index: "a,b" with "A,B" gives two grants, and extra
		// user names are ignored.
		String[] loginNames = String.valueOf(param.get("loginNames")).split("[,]{1,}");
		String[] userNames = String.valueOf(param.get("userNames")).split("[,]{1,}");
		if(StringUtil.isEmpty(param.get("datasource_id")) || StringUtil.isEmpty(param.get("loginNames")) || StringUtil.isEmpty(param.get("userNames"))
				|| userNames.length < loginNames.length){
			rdata.put("code", 0);
			rdata.put("msg", "保存失败！失败原因【参数异常】！");
			return rdata;
		}
		
		List<Map<String,Object>> userinfo = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < loginNames.length; i++) {
			Map<String,Object> usermap = new HashMap<String,Object>();
			// Each grant gets a fresh lowercase UUID as its key, and all grants share the
			// requested datasource_id.
			usermap.put("datasourceuser_id", UUID.randomUUID().toString().toLowerCase());
			usermap.put("datasource_id", param.get("datasource_id"));
			usermap.put("login_name", loginNames[i]);
			usermap.put("user_name", userNames[i]);
			userinfo.add(usermap);
		}
		
		if(dataSourceConfigService.saveDataSourceUser(userinfo) == "success"){
			rdata.put("code", 1);
		}else{
			rdata.put("code", 0);
			rdata.put("msg", "保存失败！");
		}
		return rdata;
	}
	
	@RequestMapping("data-source-config!deleteDataSourceUser")
	@ResponseBody
	public String deleteDataSourceUser(@RequestParam Map<String, Object> param) throws Exception{
		if(param.containsKey("id") && !( StringUtil.isEmpty(param.get("id")) ) ){
			// Same id splitting as data source deletion; success requires at least one deleted
			// grant row.
			param.put("pkids", String.valueOf(param.get("id")).split("[,]{1,}"));
			if(dataSourceConfigService.deleteDataSourceUser(param) > 0){
				return "success";
			}
		}
		return "error";
	}
	
}
