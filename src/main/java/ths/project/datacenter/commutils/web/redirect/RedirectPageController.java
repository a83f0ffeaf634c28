/*
 * Forwards a request to the view named by the _redirect parameter and can expose chosen
 * configuration properties to that view; only property keys listed in dc.redirect.properties are
 * copied.
 */
package ths.project.datacenter.commutils.web.redirect;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.context.PropertyConfigure;
import ths.project.util.MapUtil;

@Controller
@RequestMapping("/common/redirect/redirect-page")
public class RedirectPageController{

	
	/**
	 * 中转页面
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("showredirect")
	public ModelAndView showRedirect(@RequestParam Map<String, Object> param) throws Exception {
		// Every path either replaces this view with a valid _redirect or throws, so the error view
		// is never returned as is.
		ModelAndView mv = new ModelAndView("/_common/error_500");
		if(!StringUtils.isEmpty(param.get("_redirect"))){
			// Only letters, digits, underscores, slashes and hyphens pass: a/b-c is accepted,
			// while ../x fails on its dots.
			if(!String.valueOf(param.get("_redirect")).matches("[\\w/-]+")){
				throw new Exception("请求参数异常，参数【_redirect】不合法！");
			}
			mv.setViewName(String.valueOf(param.get("_redirect")));
			if(!StringUtils.isEmpty(param.get("_pty_pm"))){
				// Runs of commas split the keys, so a.b,,c.d yields a.b and c.d. Each allowed key
				// is exposed with its dots turned into underscores, so a.b becomes a_b.
				String[] _ptys = MapUtil.getString(param, "_pty_pm").split("[,]{1,}");
				List<String> allowed = Arrays.asList(String.valueOf(PropertyConfigure.getProperty("dc.redirect.properties")).split("[,]{1,}"));
				for(String pty:_ptys){
					if(allowed.contains(pty)){
						mv.addObject(pty.replace(".", "_"), PropertyConfigure.getProperty(pty));
					}
				}
			}
			// Request parameters are added last, so a parameter named like a converted key, such
			// as a_b, replaces the property value.
			mv.addAllObjects(param);
			return mv;
		}else{
			throw new Exception("请求参数异常，参数【_redirect】缺失！");
		}
	}

}
