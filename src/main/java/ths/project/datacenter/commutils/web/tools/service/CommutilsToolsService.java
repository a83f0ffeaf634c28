/*
 * Backs the tree endpoints and keyword matching with mapper queries and a remote tag service. The
 * four tree lookups and the tag themes call are cached in DC.UTIL.CACHE, with keys from
 * customKeyGenerator. The remaining methods read active dictionary entries, from the DeleteRule
 * catalog or a given one. They use each entry's DICTIONARYNAME to strip keywords or to build SQL
 * comparison expressions.
 */
package ths.project.datacenter.commutils.web.tools.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

import ths.jdp.core.service.base.BaseService;
import ths.project.datacenter.consts.StaticSession;
import ths.project.util.ApiHandler;
import ths.project.util.StringUtil;

@Service
public class CommutilsToolsService extends BaseService {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Namespace prefix that is joined with a statement id to name each mapper query.
	 */
	private static final String SQLSPACE = "ths.project.datacenter.commutils.web.tools.mapper.CommutilsToolsMapper.";

	/**
	 * 获取地区树数据
	 * 
	 * @param param
	 * @return
	 */
	@Cacheable(value = "DC.UTIL.CACHE", keyGenerator = "customKeyGenerator")
	public List<Map<String, Object>> getRegionTree(Map<String, Object> param) {
		return dao.list(param, SQLSPACE + "getRegionTree");
	}

	/**
	 * 获取行业树数据
	 * 
	 * @param param
	 * @return
	 */
	@Cacheable(value = "DC.UTIL.CACHE", keyGenerator = "customKeyGenerator")
	public List<Map<String, Object>> getTradeTree(Map<String, Object> param) {
		return dao.list(param, SQLSPACE + "getTradeTree");
	}

	/**
	 * 获取字典树数据
	 * 
	 * @param param
	 * @return
	 */
	@Cacheable(value = "DC.UTIL.CACHE", keyGenerator = "customKeyGenerator")
	public List<Map<String, Object>> getDictionaryTree(Map<String, Object> param) {
		return dao.list(param, SQLSPACE + "getDictionaryTree");
	}
	
	/**
	 * 获取系统信息树数据
	 * 
	 * @param param
	 * @return
	 */
	@Cacheable(value = "DC.UTIL.CACHE", keyGenerator = "customKeyGenerator")
	public List<Map<String, Object>> getWsystemTree(Map<String, Object> param) {
		return dao.list(param, SQLSPACE + "getWsystemTree");
	}

	/**
	 * 获取标签主题
	 * @param param
	 * @return
	 */
	@Cacheable(value = "DC.UTIL.CACHE", keyGenerator = "customKeyGenerator", unless = "#result.isEmpty()")
	public Map<String, Object> getTagThemes(Map<String, Object> param){
		// An empty map is returned when the reply is empty or cannot be parsed. The unless clause
		// keeps such empty results out of the cache, so the next call tries the service again.
		Map<String, Object> rmap = new HashMap<String, Object>();
		String tag_themes = new ApiHandler().httpGet(StaticSession.DEPLOY_TAG_URL + "/ws/topic/topics", param);
		if(!StringUtil.isEmpty(tag_themes)){
			try {
				rmap = new ObjectMapper().readValue(tag_themes, HashMap.class);
			} catch (Exception e) {
				log.error("获取企业标签主题信息转换失败！", e);
			}
		}
		return rmap;
	}
	
	
	/**
	 * 查询字典表数据
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> getDictionaryByCode(Map<String, Object> param) {
		return dao.list(param, SQLSPACE + "getDictionaryByCode");
	}
	
	/**去除关键字首尾空格及字典中配置的删除规则字符
	 * 
	 * @param keyword
	 * @return
	 */
	public String getKeyWordSift(String keyword){
		// A null or empty keyword is returned unchanged, without a dictionary lookup.
		if(!StringUtil.isEmpty(keyword)){
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("isavaliable", "1");
			param.put("dictionarycatalogcode", "DeleteRule");
			List<Map<String,Object>> keylist = getDictionaryByCode(param);
			keyword = keyword.trim();
			// Rules apply in list order, and each strips repeated copies from both ends. With rule
			// "Ltd", the keyword " AcmeLtdLtd " becomes "Acme". Text exposed by a later rule is
			// not rechecked against earlier rules.
			for (Map<String, Object> delmap : keylist) {
				keyword = trimstart(keyword,String.valueOf(delmap.get("DICTIONARYNAME")).trim());
				keyword = trimend(keyword,String.valueOf(delmap.get("DICTIONARYNAME")).trim());
			}
		}
		return keyword;
	}
	
	/**
	 * Recursively removes every leading copy of prefix, so trimstart("xxab","x") gives "ab". An
	 * empty prefix is ignored, which also keeps the recursion from looping forever.
	 */
	public static String  trimstart(String inStr, String prefix) { 
        if  (!prefix.isEmpty() && inStr.startsWith(prefix)) { 
            inStr = inStr.substring(prefix.length()); 
            inStr = trimstart(inStr, prefix); 
        } 
        return  inStr; 
    } 
	
    /**
     * Mirror of trimstart for trailing copies: trimend("abyy","y") gives "ab", and an empty suffix
     * returns the input unchanged.
     */
    public static String  trimend(String inStr, String suffix) { 
       if  (!suffix.isEmpty() && inStr.endsWith(suffix)) { 
	      inStr = inStr.substring( 0 , inStr.length() - suffix.length()); 
	      inStr = trimend(inStr, suffix); 
       } 
      return  inStr; 
    }

	/**
	 * sql字段替换
	 * @param lmatch 左侧匹配条件
	 * @param rmatch 右侧匹配条件
	 * @return
	 */
	public List<String> getSqlReplaceSplit(String lmatch, String rmatch){
		List<String> rdataList = new ArrayList<String>();
		// If either side is missing, an empty list is returned without querying the dictionary.
		if(StringUtil.isEmpty(lmatch)||StringUtil.isEmpty(rmatch)){
			return rdataList;
		}
		// The first entry compares the raw expressions. Each DeleteRule entry then wraps both
		// sides in one more nested replace, so the entries build on each other: rules A then B
		// give a=b, then replace(a,'A','')=replace(b,'A',''), then
		// replace(replace(a,'A',''),'B','')=replace(replace(b,'A',''),'B','').
		rdataList.add(lmatch+"="+rmatch);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isavaliable", "1");
		param.put("dictionarycatalogcode", "DeleteRule");
		List<Map<String,Object>> keylist = getDictionaryByCode(param);
			for (Map<String, Object> delmap : keylist) {
				lmatch = "replace("+lmatch+",'"+String.valueOf(delmap.get("DICTIONARYNAME")).trim()+"','')";
				rmatch = "replace("+rmatch+",'"+String.valueOf(delmap.get("DICTIONARYNAME")).trim()+"','')";
				rdataList.add(lmatch+"="+rmatch);
			}
		return rdataList;
	}
	
	
	/**
	 * 取字典表中的规则校验
	 * @param catalogcode 字典目录编码
	 * @return
	 */
	public List<String> getSqlMatchQuery(String catalogcode){
		List<String> rdataList = new ArrayList<String>();
		// An empty catalog code yields an empty list without querying.
		if(StringUtil.isEmpty(catalogcode)){
			return rdataList;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isavaliable", "1");
		param.put("dictionarycatalogcode", catalogcode);
		List<Map<String,Object>> keylist = getDictionaryByCode(param);
			// Only active entries (isavaliable 1) of the catalog are read, and each adds its
			// trimmed DICTIONARYNAME.
			for (Map<String, Object> delmap : keylist) {
				rdataList.add(String.valueOf(delmap.get("DICTIONARYNAME")).trim());
			}
		return rdataList;
	}
}
