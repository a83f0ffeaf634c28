/*
 * Spring MVC controller under /alarm/user for the users who receive alarm emails: a paged list, an
 * add/edit form, save, delete, a lookup of one user in the OU user service, and a user tree. Page
 * handlers put service results on request attributes and return view names. The @ResponseBody
 * handlers return plain text or a JSON string. All data work goes through AlarmUserService, and
 * the save handler picks insert or update by whether PKID is present.
 */
package ths.project.datacenter.commutils.web.alarm;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.commutils.web.alarm.service.AlarmUserService;

@Controller
@RequestMapping(path = "/alarm/user")
public class AlarmUserController {

  @Autowired private AlarmUserService service;

  /**
   * @description 收邮件报警用户管理 列表
   */
  @RequestMapping(path = "sendUserManageList")
  public String sendUserManageList(
      HttpServletRequest req,
      Paging<Map<String, Object>> pageInfo,
      @RequestParam Map<String, Object> queryMap) {

    // Request parameters bind into both the Paging object and the query map, so paging fields and
    // filters come from the same query string; the service orders newest first when no order is
    // given.
    req.setAttribute("pageInfo", this.service.searchAlarmUserPage(pageInfo, queryMap));
    return "datacenter_commutils_core/alarm/sendUserManage/sendUserManageList";
  }

  /**
   * @description 新增修改 页面
   */
  @RequestMapping(path = "sendUserManageAddOrUpate")
  public String sendUserManageAddOrUpate(HttpServletRequest req, @RequestParam Map<String, Object> queryMap) {

    String title = "添加用户";
    // Title defaults to add mode; only a non-empty PKID switches to edit mode and loads the
    // existing record into "user" for the form.
    if (queryMap.get("PKID") != null && StringUtils.isNotEmpty(queryMap.get("PKID").toString())) {
      title = "编辑用户";
      req.setAttribute("user", this.service.searchAlarmUserMap(queryMap));
    }

    req.setAttribute("title", title);

    return "datacenter_commutils_core/alarm/sendUserManage/sendUserManageAddOrUpate";
  }

  /**
   * @description 新增保存用户
   */
  @RequestMapping(path = "sendUserManageSave")
  @ResponseBody
  public String sendUserManageSave(@RequestParam Map<String, Object> paramMap) {

    // A missing or empty PKID inserts a new row, and the service generates the key and creation
    // time; any other PKID updates the matching row.
    String pkid = paramMap.get("PKID") == null ? "" : paramMap.get("PKID").toString();

    if (StringUtils.isEmpty(pkid)) {
      this.service.addAlarmUser(paramMap);
    } else {
      this.service.updateAlarmUser(paramMap);
    }

    // The reply is "success" whenever the service call returns; a service exception propagates
    // instead of producing an error string.
    return "success";
  }

  /**
   * @description 删除用户
   */
  @RequestMapping(path = "sendUserManageDel")
  @ResponseBody
  public String sendUserManageDelete(@RequestParam Map<String, Object> paramMap) {

    this.service.deleteAlarmUser(paramMap);

    return "success";
  }

  /** @description 获取OU用户信息 */
  @RequestMapping(path = "searchOuUserInfo")
  @ResponseBody
  public String searchOuUserInfo(@RequestParam Map<String, Object> paramMap) {

    String id = paramMap.get("id") == null ? "" : paramMap.get("id").toString();
    // Without an id the remote service is not called and an empty body is returned; otherwise the
    // seven-field user map is serialized as a JSON object.
    if (StringUtils.isEmpty(id)) return "";

    return JSONObject.fromObject(this.service.searchOuUser(id)).toString();
  }

  /**
   * @description 获取告警用户树
   */
  @RequestMapping(path = "alarmUserTree")
  public String alarmUserTree(
      HttpServletRequest req, @RequestParam Map<String, Object> queryMap) {

    // treeData is already a JSON array string built by the service, ready for the view to embed.
    req.setAttribute("treeData", this.service.searchAlarmUserTree());

    return "datacenter_commutils_core/alarm/sendUserManage/sendUserTree";
  }
}
