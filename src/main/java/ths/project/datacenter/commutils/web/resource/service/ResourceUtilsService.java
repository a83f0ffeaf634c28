/*
 * Fetches a report's XML and its parameters from a remote resource service. The request map is
 * turned into a GET URL on the factory's host and resource path, and the reply comes back as a
 * map.
 */
package ths.project.datacenter.commutils.web.resource.service;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestParam;

import ths.jdp.core.service.base.BaseService;
import ths.project.datacenter.commutils.util.CommutilsRestClientFactory;
import ths.project.util.RestClient;

@Service
public class ResourceUtilsService extends BaseService {

	@Autowired
	private RestClient restClient = new RestClient();
	
	/**
	 * 获得一张报表的xml文件和它的参数
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> getDataSetReportXmlAndParams(@RequestParam Map<String, Object> param) throws Exception{
		String url=restClient.getMethodGetUrl(CommutilsRestClientFactory.HOSTS + CommutilsRestClientFactory.RESOURCE_DATASETREPORTCOLUMN,param);
		// An empty URL means no request could be built, so the caller gets null instead of a map.
		if(StringUtils.isEmpty(url)){
			return null;
		}
		return restClient.getRestMap(url, null, HttpMethod.GET);
	}


}
