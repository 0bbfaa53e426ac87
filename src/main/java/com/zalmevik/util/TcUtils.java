/*
 * Wraps Teamcenter SOA client calls into static helpers: running and finding saved queries,
 * loading objects by UID, reading and writing properties, reading site preferences, picking an
 * item's latest released revision, starting a workflow process, classifying a revision, setting a
 * session state value and deleting local files. Some helpers take their services from the caller,
 * while others build them from the connection held by com.teamcenter.clientx.Session. Server
 * partial errors are handled in two ways: checkPartialErrors turns them into one exception, and
 * ServiceDataError returns true when there are none. getLatestReleasedRev depends on
 * getReleasedRevs to narrow an item's revisions to those with a release status.
 */
package com.zalmevik.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.classification.ClassificationService;
import com.teamcenter.services.strong.classification._2007_01.Classification;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2007_01.DataManagement;
import com.teamcenter.services.strong.core._2007_12.Session;
import com.teamcenter.services.strong.query.SavedQueryService;
import com.teamcenter.services.strong.query._2008_06.SavedQuery;
import com.teamcenter.services.strong.workflow.WorkflowService;
import com.teamcenter.services.strong.workflow._2008_06.Workflow;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.ReleaseStatus;
import com.teamcenter.soa.exceptions.NotLoadedException;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TcUtils {

    private static final Logger log = Logger.getLogger(TcUtils.class);

    /**
     * Runs one saved query with parallel entries and values arrays, then loads the returned UIDs.
     * The result starts as an empty array, so any exception is logged and the caller gets an empty
     * array instead of an error.
     */
    public static ModelObject[] queryItems(DataManagementService dmService,SavedQueryService queryService  ,
    		ImanQuery query,
    		String entries[],
    		String values[]) {
        // 调用查询服务
        ModelObject[] foundObjs = new ModelObject[0];

        try {
            SavedQuery.QueryInput savedQueryInput[] = new SavedQuery.QueryInput[1];
            savedQueryInput[0] = new SavedQuery.QueryInput();

            savedQueryInput[0].query = query;
            savedQueryInput[0].entries = entries;
            savedQueryInput[0].values = values;

            // One input was sent, so only the first element of arrayOfResults is read.
            com.teamcenter.services.strong.query._2007_09.SavedQuery.SavedQueriesResponse savedQueryResult = queryService.executeSavedQueries(savedQueryInput);

            com.teamcenter.services.strong.query._2007_09.SavedQuery.QueryResults found = savedQueryResult.arrayOfResults[0];

            if (found != null) {
                // Partial errors from this load are not checked, so the array length follows the
                // number of plain objects actually loaded, which can be smaller than the number of
                // UIDs found.
                ServiceData sd = dmService.loadObjects(found.objectUIDS);
                foundObjs = new ModelObject[sd.sizeOfPlainObjects()];

                for (int k = 0; k < sd.sizeOfPlainObjects(); ++k) {
                    foundObjs[k] = sd.getPlainObject(k);
                }
           }
            
        } catch (Exception e) {
            log.error("查询[" + query + "]报错：", e);
        }
        return foundObjs;
    }

    /**
     * Stores the action string as the session state value named bypassFlag; any partial error
     * comes back as a RuntimeException carrying the joined server messages.
     */
    public static void byPass(String action, Connection connection) {
        Session.StateNameValue[] propPairs = new Session.StateNameValue[1];
        propPairs[0] = new Session.StateNameValue();
        propPairs[0].name = "bypassFlag";
        propPairs[0].value = action;
        ServiceData serviceData = SessionService.getService(connection).setUserSessionState(propPairs);
        try {
            TcUtils.checkPartialErrors(serviceData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取查询
     *
     * @param queryName 查询名称
     */
    public static ImanQuery getQuery(DataManagementService dmService,SavedQueryService queryService,String queryName) {
        // Stays null unless the lookup returns without partial errors, so callers must check for
        // null.
        ImanQuery query = null;
        com.teamcenter.services.strong.query._2010_04.SavedQuery.FindSavedQueriesCriteriaInput findQueryInput = new com.teamcenter.services.strong.query._2010_04.SavedQuery.FindSavedQueriesCriteriaInput();
        findQueryInput.queryNames = new String[]{queryName};

        com.teamcenter.services.strong.query._2010_04.SavedQuery.FindSavedQueriesResponse findSavedQueriesResponse = null;
        try {
            findSavedQueriesResponse = queryService.findSavedQueries(new com.teamcenter.services.strong.query._2010_04.SavedQuery.FindSavedQueriesCriteriaInput[]{findQueryInput});
        } catch (ServiceException e) {
            throw new RuntimeException(e);
        }

        // ServiceDataError returns true only when there are no partial errors, so a clean response
        // is needed here, and the first returned query is taken.
        if (TcUtils.ServiceDataError(findSavedQueriesResponse.serviceData)) {
            query = findSavedQueriesResponse.savedQueries[0];
            try {
                // Loading query_name first lets get_query_name on the next line run without a
                // NotLoadedException.
                dmService.getProperties(new ModelObject[]{findSavedQueriesResponse.savedQueries[0]}, new String[]{"query_name"});
                log.warn("查询名称 ：" + findSavedQueriesResponse.savedQueries[0].get_query_name());
            } catch (NotLoadedException e) {
                throw new RuntimeException(e);
            }
        }
        if (query == null) {
            log.warn("系统中没有找到[" + queryName + "]查询!");
            return query;
        }

        return query;
    }

    /**
     * 字符串是否为空
     *
     * @param str 字符串
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty, so "  " gives true, while " a " gives false.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 获取站点首选项中的值
     *
     * @param prefName 系统中定义的值
     * @return 获取的首选项的值
     */
    public static String[] getPrefValues(String prefName) throws Exception {
        // Uses the global connection rather than a passed-in service, so a session must already
        // exist.
        SessionService sessionService = SessionService.getService(com.teamcenter.clientx.Session.getConnection());

        com.teamcenter.services.strong.core._2007_01.Session.ScopedPreferenceNames preferenceNames = new com.teamcenter.services.strong.core._2007_01.Session.ScopedPreferenceNames();

        preferenceNames.names = new String[]{prefName};

        // Only the site scope is asked for, so values set at other scopes are not read here.
        preferenceNames.scope = "site";

        com.teamcenter.services.strong.core._2010_04.Session.MultiPreferenceResponse2 resp = sessionService.getPreferences2(new com.teamcenter.services.strong.core._2007_01.Session.ScopedPreferenceNames[]{preferenceNames});

        com.teamcenter.services.strong.core._2010_04.Session.ReturnedPreferences2[] prefs = resp.preferences;

        // A missing preference and a preference with no values raise the same message, so callers
        // cannot tell the two apart.
        if (prefs == null || prefs.length == 0) {
            throw new Exception("首选项“" + prefName + "”不存在");
        }

        String[] values = prefs[0].values;
        if (values == null || values.length == 0) {
            throw new Exception("首选项“" + prefName + "”不存在");
        }
        return values;
    }

    /**
     * 获取最新已发布的版本
     */
    public static ItemRevision getLatestReleasedRev(DataManagementService dataManagementService, Item item) throws Exception {
        // A null item or an item with no released revision both give null.
        if (item == null) {
            return null;
        }
        dataManagementService.refreshObjects(new ModelObject[]{item});
        ItemRevision[] revs = getReleasedRevs(dataManagementService, item);
        if (revs == null || revs.length == 0) {
            return null;
        }
        // Revision IDs are loaded for every revision in one batch, so the getters in the loop do
        // not throw.
        dataManagementService.getProperties(revs, new String[]{"item_revision_id"});
        ItemRevision baseRev = revs[0];
        ItemRevision temp;
        // The loop starts from revs[0] and keeps the highest ID; for IDs "9", "10", "A": "10"
        // beats "9" numerically, then "A" against "10" is not all digits, so it is compared as a
        // string, 'A' (65) beats '1' (49), and "A" is returned.
        for (int i = 0; i < revs.length; i++) {
            temp = revs[i];
            // Revision IDs of digits only compare as numbers, so "10" beats "9"; others compare as
            // plain strings, so "B" beats "A"; on a tie the earlier revision is kept.
            String id = temp.get_item_revision_id(), baseId = baseRev.get_item_revision_id();
            boolean numeric = id.matches("\\d+") && baseId.matches("\\d+");
            if ((numeric ? new BigInteger(id).compareTo(new BigInteger(baseId)) : id.compareTo(baseId)) > 0) {
                baseRev = temp;
            }
        }
        return baseRev;
    }

    /**
     * 获取已发布到版本
     */
    private static ItemRevision[] getReleasedRevs(DataManagementService dataManagementService, Item item) throws Exception {
        // Loads revision_list and then release_status_list for all revisions in two batched calls,
        // so the loop reads only values that are already loaded.
        dataManagementService.refreshObjects(new ModelObject[]{item});
        dataManagementService.getProperties(new ModelObject[]{item}, new String[]{"revision_list"});
        ModelObject[] revs = item.get_revision_list();
        // Null comes back only when revision_list itself is null; an item with revisions but none
        // released gives an empty array.
        if (revs == null) {
            return null;
        }
        List<ItemRevision> res = new ArrayList<ItemRevision>();
        dataManagementService.refreshObjects(revs);
        dataManagementService.getProperties(revs, new String[]{"release_status_list"});
        ReleaseStatus[] rs;
        for (int i = 0; i < revs.length; i++) {
            // Each entry of revision_list is cast to ItemRevision before its statuses are read.
            rs = ((ItemRevision) revs[i]).get_release_status_list();
            // A revision counts as released if it carries any status at all; the status names are
            // not checked.
            if (rs != null && rs.length > 0) {
                res.add((ItemRevision) revs[i]);
            }
        }
        return res.toArray(new ItemRevision[0]);
    }

    /**
     * 启动流程
     *
     * @param uids         UIDS
     * @param process_name 进程名称
     * @param process_temp 进程模板
     */
    public static void createProcess(String[] uids, String process_name, String process_temp) {
        try {
            Connection connection = com.teamcenter.clientx.Session.getConnection();
            System.out.println("process_temp:" + process_temp);
            System.out.println("revisionUid:" + uids.length);
            WorkflowService wfService = WorkflowService.getService(connection); //得到WorkflowService

            Workflow.ContextData contextData = new Workflow.ContextData(); //创建上下文数据

            // Observer key, subject and description are sent as empty strings.
            String observerKey = "";
            String subject = "";
            String description = "";

            contextData.processTemplate = process_temp; //设置流程模板
            contextData.subscribeToEvents = false; //订阅事件
            contextData.subscriptionEventCount = 0; //订阅事件数为0
            contextData.attachmentCount = uids.length;//对象uid数
            contextData.attachments = uids; //设置uid数组
            // Every attachment gets the same type value, and the types array is kept the same
            // length as the attachments array, one entry per UID.
            int[] typeInts = new int[uids.length];
            for (int a = 0; a < uids.length; a++) //uid数
                typeInts[a] = 1; //设置1.
            contextData.attachmentTypes = typeInts;
            Workflow.CreateInstanceResponse resp = wfService.createInstance(true, observerKey, process_name, subject, description, contextData);
            // A process that the server refused to start is reported to the caller.
            checkPartialErrors(resp.serviceData);
            System.out.println("创建流程完成！");
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            // Any failure, including the partial errors checked above, is printed and rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }
    }


    /**
     * 删除文件夹和下级文件
     *
     * @param file 文件
     * @throws java.io.IOException IO异常
     */
    public static void deleteFile(File file) throws IOException {
        // For a directory, only its contents are removed and the directory passed in stays; a
        // plain file is deleted directly; a missing path just prints a message.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length > 0) {
                    for (File itemFile : files) {
                        // A non-empty subdirectory is emptied by the recursive call and then
                        // removed, while an empty one is deleted here.
                        if (itemFile.isDirectory() && itemFile.listFiles().length > 0) {
                            deleteFile(itemFile);
                            itemFile.delete();
                        } else {
                            System.out.println("删除文件,路径=" + itemFile.getAbsolutePath());
                            itemFile.delete();
                        }
                    }
                }
            }else{
                System.out.println("非文件夹,直接删除,路径=" + file.getAbsolutePath());
                file.delete();
            }
        }else{
            System.out.println("文件不存在");
        }

    }

    /**
     * Joins every message of every partial error, one per line, into a single exception; for two
     * errors with one and two messages the text has three lines. With no messages it returns
     * normally.
     */
    public static void checkPartialErrors(ServiceData serviceData) throws Exception {
        StringBuffer buf = new StringBuffer();

        for (int x = 0; x < serviceData.sizeOfPartialErrors(); x++) {
            String[] messages = serviceData.getPartialError(x).getMessages();

            for (int y = 0; y < messages.length; y++) {
                buf.append(messages[y]);
                buf.append("\n");
            }
        }

        if (buf.length() > 0)
            throw new Exception(buf.toString());
    }

    /**
     * Loads through the global connection and refreshes the object before returning it; null is
     * returned when the load reported any partial error.
     */
    public static ModelObject queryItemByUid(String uid) {

        DataManagementService dmService = DataManagementService.getService(com.teamcenter.clientx.Session.getConnection());
        ModelObject[] items = TcUtils.loadObjects(new String[]{uid},dmService);
        if (items.length > 0) {
            dmService.refreshObjects(items);
            return items[0];
        } else {
            return null;
        }
    }

    public static ModelObject[] loadObjects(String[] ids,DataManagementService dmService){
    	
        // Loading is all or nothing: if any UID gives a partial error, no objects are kept, so
        // three UIDs with one bad gives an empty array.
        ServiceData sData = dmService.loadObjects(ids);
        List<ModelObject> lstObj = new ArrayList<ModelObject>(16);
        if (TcUtils.ServiceDataError(sData)) {
            for (int i = 0; i < sData.sizeOfPlainObjects(); i++) {
                lstObj.add(sData.getPlainObject(i));
            }
        }

        return lstObj.toArray(new ModelObject[0]);
    }

    /**
     * 无部分错误时返回 true
     */
    public static boolean ServiceDataError(ServiceData data) {

        return !(data.sizeOfPartialErrors() > 0);
    }

    /**
     * 设置属性值
     *
     * @param objectId   模型编号
     * @param keys       键
     * @param values     值
     */
     public static void setProperties(String objectId, String[] keys, String[] values) {
        // Set the properties on the objects
        if (keys.length != values.length) {
            // Keys and values must pair up by index; a length mismatch returns silently and
            // nothing is written.
            return;
        }

        DataManagementService dmService = DataManagementService.getService(com.teamcenter.clientx.Session.getConnection());

        // An object that cannot be loaded by UID also returns silently.
        ModelObject[] obj = TcUtils.loadObjects(new String[]{objectId},dmService);
        if (obj.length == 0) {
            return;
        }
        Map<String, DataManagement.VecStruct> ht = new HashMap<String, DataManagement.VecStruct>(16);
        // Each value is wrapped as a one-element string vector under its key; if a key repeats,
        // the later value replaces the earlier one in the map.
        for (int i = 0; i < keys.length; i++) {
            DataManagement.VecStruct vs = new DataManagement.VecStruct();
            vs.stringVec = new String[]{values[i]};
            ht.put(keys[i], vs);
        }
        // The ServiceData from this call is not inspected, so server-side partial errors do not
        // reach the caller.
        dmService.setProperties(new ModelObject[]{obj[0]}, ht);
    }

    /**
     * The whole values array becomes one property's string vector, so a multi-valued property
     * receives every entry in order.
     */
    public static void setProperty(DataManagementService dmService,ModelObject modelObject, String keys, String[] values) {
        // Set the properties on the objects
        Map<String, DataManagement.VecStruct> ht = new HashMap<String, DataManagement.VecStruct>(16);
            DataManagement.VecStruct vs = new DataManagement.VecStruct();
            vs.stringVec = values;
            ht.put(keys, vs);

        dmService.setProperties(new ModelObject[]{modelObject}, ht);
    }
    /**
     * Same as the single-object form, but every object in the array gets the same property value
     * in one server call.
     */
    public static void setProperty(DataManagementService dmService,ModelObject[] modelObject, String keys, String[] values) {
        // Set the properties on the objects
        Map<String, DataManagement.VecStruct> ht = new HashMap<String, DataManagement.VecStruct>(16);
            DataManagement.VecStruct vs = new DataManagement.VecStruct();
            vs.stringVec = values;
            ht.put(keys, vs);

        dmService.setProperties(modelObject, ht);
    }

    /**
     * Creates one classification object that ties the revision to classId, with classId also used
     * as the instance ID and METRIC as the unit base.
     */
    public static void SendItemRevisionToClass(ItemRevision rev,String classId) throws Exception{
		Connection connection = com.teamcenter.clientx.Session.getConnection();
		ClassificationService classService = ClassificationService.getService(connection);
	    Classification.ClassificationObject[] icos = new Classification.ClassificationObject[1];
	    Classification.CreateClassificationObjectsResponse createICOResponse = null;
	    icos[0] = new Classification.ClassificationObject();
	    icos[0].classId = classId;
	    icos[0].clsObjTag = null;
	    icos[0].instanceId = classId;
	    icos[0].unitBase = "METRIC";
	    icos[0].wsoId = rev;

	    createICOResponse = classService.createClassificationObjects(icos);
		// Any partial error from the creation is thrown as one exception with the joined messages.
		checkPartialErrors(createICOResponse.data);
    }
}
