/*
 * Manages alarm user records and looks up a single user in the OU service over HTTP. Persistence
 * goes through the inherited dao, with statement ids formed from sqlPackage plus a statement name.
 * searchAlarmUser serves the single fetch, the paged list and the email lookup, so any change to
 * its filters, including IDS, affects all three. getUserAddressByUserIds turns stored EMAIL values
 * into mail addresses for sending.
 */
package ths.project.datacenter.commutils.web.alarm.service;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.service.base.BaseService;
import ths.project.util.ApiHandler;
import ths.project.util.MapUtil;

@Service
public class AlarmUserService extends BaseService {

  private Logger log = LoggerFactory.getLogger(this.getClass());
  /**
   * Namespace prefix; each call appends "." and a statement name, e.g. ".addAlarmUser".
   */
  private final String sqlPackage =
      "ths.project.datacenter.commutils.web.datasource.mapper.alarmUserMapper";

  public Map<String, Object> searchOuUser(String user_id) {

    // Built from property "jdp.ou.api.context", then "/ouapi/api/user/", then the id; for id "u1"
    // the URL ends in "/ouapi/api/user/u1".
    String url =
        MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(), "jdp.ou.api.context")
            + "/ouapi/api/user/"
            + user_id;

    ApiHandler client = new ApiHandler();
    String resultJson = client.httpGet(url, null);

    log.info("返回的json信息：" + resultJson);
    log.info("开始解析ou接口数据...");
    JSONObject json = JSONObject.fromObject(resultJson);
    Map<String, Object> map = new HashMap<>();
    // Missing fields become empty strings, so the returned map holds all seven keys whatever the
    // response contains.
    map.put("USER_NAME", json.get("USER_NAME") == null ? "" : json.get("USER_NAME").toString());
    map.put("USER_ID", json.get("USER_ID") == null ? "" : json.get("USER_ID").toString());
    map.put("LOGIN_NAME", json.get("LOGIN_NAME") == null ? "" : json.get("LOGIN_NAME").toString());
    map.put("DEPT_NAME", json.get("DEPT_NAME") == null ? "" : json.get("DEPT_NAME").toString());
    map.put("DEPT_CODE", json.get("DEPT_CODE") == null ? "" : json.get("DEPT_CODE").toString());
    map.put("PHONE", json.get("PHONE") == null ? "" : json.get("PHONE").toString());
    map.put("EMAIL", json.get("EMAIL") == null ? "" : json.get("EMAIL").toString());

    log.info("解析ou接口数据完成");

    return map;
  }

  public String addAlarmUser(Map<String, Object> paramMap) {

    // Writes the new key and creation time into the caller's map before insert, so the caller sees
    // them too; the generated key is returned.
    String pkid = UUID.randomUUID().toString();
    paramMap.put("PKID", pkid);

    paramMap.put("CREATETIME", new Timestamp(System.currentTimeMillis()));

    this.dao.insert(paramMap, sqlPackage + ".addAlarmUser");

    return pkid;
  }

  public void updateAlarmUser(Map<String, Object> paramMap) {

    this.dao.insert(paramMap, sqlPackage + ".updateAlarmUser");
  }

  public Map<String, Object> searchAlarmUserMap(Map<String, Object> queryMap) {

    return this.dao.get(queryMap, sqlPackage + ".searchAlarmUser");
  }

  public Paging<Map<String, Object>> searchAlarmUserPage(
      Paging<Map<String, Object>> pageInfo, Map<String, Object> queryMap) {

    // An explicit order from the request is kept; only an empty one is replaced by newest first.
    if (StringUtils.isEmpty(pageInfo.getOrderBy())) pageInfo.setOrderBy(" CREATETIME DESC ");

    return this.dao.list(pageInfo, queryMap, sqlPackage + ".searchAlarmUser");
  }

  public void deleteAlarmUser(Map<String, Object> paramMap) {

    this.dao.delete(paramMap, sqlPackage + ".deleteAlarmUser");
  }

  public Address[] getUserAddressByUserIds(String ids) throws AddressException {
    Map<String, Object> queryMap = new HashMap<>();
    // Ids arrive comma separated and are passed as an array under IDS; "a,b,c" becomes three ids.
    queryMap.put("IDS", ids.split(","));
    List<Map<String, Object>> list = this.dao.list(queryMap, sqlPackage + ".searchAlarmUser");
    if (list != null && list.size() > 0) {
      // The array is sized to all rows but filled only from rows with a non-blank EMAIL, then
      // trimmed to the count filled; 3 rows with one blank email give length 2. A malformed
      // address throws AddressException to the caller. No rows gives null, while rows without any
      // email give an empty array.
      Address[] ads = new Address[list.size()];
      int i = 0;
      for (Map<String, Object> map : list) {

        if (StringUtils.isNotBlank(MapUtil.getString(map, "EMAIL"))) {
          ads[i] = new InternetAddress(map.get("EMAIL").toString());
          i++;
        }
      }
      return Arrays.copyOf(ads, i);
    }
    return null;
  }

  public String searchAlarmUserTree() {
    List<Map<String, Object>> users =
        this.dao.list(new HashMap<>(), sqlPackage + ".searchAlarmUserTree");

    // Rows are serialized to a JSON array string for the tree view.
    return JSONArray.fromObject(users).toString();
  }
}
