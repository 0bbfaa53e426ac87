/*
 * Reads classification attribute rows from the first sheet of an .xlsx workbook and writes them as
 * classification objects onto item revisions through the Teamcenter SOA client. main logs in with
 * settings from a resource bundle and turns bypass on. It then groups consecutive rows by item ID
 * into two maps: rows that name a revision and rows that do not. Each finished group goes to
 * createOrUpdate, which finds the item and its revisions through saved queries and calls
 * createOrUpdateClass once per class. createOrUpdateClass asks getICO whether the revision already
 * holds a classification object of that class, then updates that object or creates a new one. At
 * the end bypass is turned off, the session is logged out and the process exits.
 */
package com.zalmevik;

import com.zalmevik.util.TcUtils;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.classification.ClassificationService;
import com.teamcenter.services.strong.classification._2007_01.Classification;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.query.SavedQueryService;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Main {
    private static final Logger log = Logger.getLogger(Main.class);
    
    static final String Hicense_update_props_ExcelMappings = "Hicense_update_props_ExcelMappings";
    static final String Hicense_update_props_PropMappings = "Hicense_update_props_PropMappings";
	/**
	 * Query criterion names for the item lookup; they pair by position with the value array passed
	 * to TcUtils.queryItems.
	 */
	public final static String[] ENTRIES = {"Item ID"};
	/**
	 * Criterion names for the revision lookup; the values are given in the same order, as item ID
	 * then revision ID.
	 */
	public final static String[] REV_ENTRIES = {"Item ID","Revision"};
	/**
	 * 打印出map,方便查看 
	 * @Title: printMap 
	 * @param map
	 * @return void
	 */
	public static void printMap(Map<Integer, String> map) {
        // Logs each entry at warn level, with the key left-aligned in a 20-character field.
        if (map.isEmpty()) {
        	log.warn("The map is empty.");
        } else {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
            	log.warn(String.format("%-20s : %s", entry.getKey(), entry.getValue())); // 左对齐，占满20个宽度,不足补空格
            }
        }
    }

	/**
	 * Prints each class ID, then its attribute map through printMap.
	 */
	public static void printNewToDetailMap(Map<String, Map<Integer, String>> map) {
        if (map.isEmpty()) {
        	log.warn("The map is empty.");
        } else {
            for (Map.Entry<String, Map<Integer, String>> entry : map.entrySet()) {
            	log.warn(String.format("%-20s :", entry.getKey())); // 左对齐，占满20个宽度,不足补空格
            	printMap(entry.getValue());
            }
        }
    }
    
	/**
	 * Shared formatter that drops grouping and trailing zeros and keeps up to 22 fraction digits,
	 * so 3.0 becomes "3" and 12.50 becomes "12.5".
	 */
	public static DecimalFormat DF = new DecimalFormat("#.######################");
	/**
	 * Turns a cell into text so every column can be read the same way; a missing cell gives an
	 * empty string.
	 */
	public static String getValue(XSSFRow row, int col) {
		XSSFCell cell = row.getCell(col);
		if (cell == null) {
			return "";
		} else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			// Numeric cells such as attribute IDs come back as "10" rather than "10.0", which lets
			// Integer.valueOf parse them later.
			return DF.format(cell.getNumericCellValue()); // excel中统配数字格式
		} else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING){
			return cell.getStringCellValue() ;
		} else {
			// Formula, boolean, blank and error cells all read as empty text.
			return "";
		}
	}
	public static void main(String[] args) {
		
		String filePath = null;
		String username = null;
		String password = null;
		String group = null;
		// Only -file is recognised, and it takes the next argument as the path; a trailing -file
		// with nothing after it leaves filePath null, which fails the check below.
		for(int i = 0; i < args.length; i++) {
			if (args[i].equals("-file")) {
				if(i+1 < args.length)
					filePath = args[++i];
			}  else {
	        	log.warn("Unknown argument: " + args[i]);
	        }
		}
		// Connection settings come only from the param_zh_CN bundle on the classpath, and
		// getString throws if a key is absent.
		ResourceBundle rb = ResourceBundle.getBundle("param_zh_CN");
		String host = rb.getString("host");
		username = rb.getString("username");
		password = rb.getString("password");
		group = rb.getString("group");
		log.warn("File: " + filePath);
		// Stops before any login unless a path ending in .xlsx was given.
		if (filePath == null || !(filePath.endsWith(".xlsx"))) {
			throw new RuntimeException("File format not supported");
		}

		log.warn("User: " + username);
		log.warn("Password: ******");
		log.warn("Group: " + group);
		log.warn("host: " + host);
		Connection connection = null;
		LoginSoa loginSoa = new LoginSoa();
		
		try {
			connection = loginSoa.loginSoa(host, username, password, group);
			// Bypass is switched on only after a successful login and is switched off again at the
			// end of main.
			TcUtils.byPass("true", connection);
		} catch (ServiceException e2) {
			// A failed login is only logged, and connection stays null for the check below.
			log.warn("异常:", e2);
		}
		// Without a session the run ends with exit status 0, just as a successful run does.
		if (connection == null) {
			loginSoa.logout();
			System.exit(0);
			return;
		}
		Map<String, String> state = connection.getClientSessionState();
		if(state != null) {
			for (Map.Entry<String, String> entry : state.entrySet()) {
				log.warn(entry.getKey() + " 值：" + entry.getValue());
			}
		}
		// Header text keyed by column index, filled from row 0.
		HashMap<Integer,String> colToNameMap = new HashMap<Integer,String>();

		SavedQueryService queryService = SavedQueryService.getService(connection);
		DataManagementService dmService = DataManagementService.getService(connection);
		ClassificationService classService = ClassificationService.getService(connection);
		// The item query is matched by the Item ID criterion alone; the revision query also takes
		// the revision, as REV_ENTRIES shows.
		ImanQuery query = TcUtils.getQuery(dmService, queryService, "Item ID");
		ImanQuery query_rev = TcUtils.getQuery(dmService, queryService, "零组件版本...");
		XSSFWorkbook workbook = null;

		try {
            FileInputStream file = new FileInputStream(filePath);
            workbook = new XSSFWorkbook(file);
            XSSFSheet sheet = workbook.getSheetAt(0); // 获取第一个表单
            XSSFRow firstRow = sheet.getRow(0); // 获取第一行（标题行）
            XSSFCell cell;
            // getLastCellNum is one past the last header index. Every header cell up to that point
            // must exist and hold text, or the catch below ends the run before any item is sent.
            short columnNum = firstRow.getLastCellNum(); // 标题总共有多少属性
            for (int i = 0; i < columnNum; i++) {
                cell = firstRow.getCell(i);// 每个标题单元格
                String cellContent = cell.getStringCellValue();// 单元格中内容
                colToNameMap.put(i, cellContent); // 将第一行（标题行）的每一个值放入map中
            }
            System.out.println(sheet.getPhysicalNumberOfRows());
            // 获取Excel整个工作表内容
            //一级为：版本, 二级为：分类ID，
            //如果version为空值，分类发送到最新已发布版本
            Map<String,Map<String,Map<Integer, String>>> excleValueMap = new HashMap<String,Map<String,Map<Integer, String>>>();
            // Class ID to attributes for rows with an empty revision; these go to the latest
            // released revision.
            HashMap<String, Map<Integer, String>> revEmptyMap = new HashMap<String, Map<Integer, String>>();
            // An empty string here means no item ID has been seen yet.
            String idValue = "";

            // Rows must be grouped by item ID: a change of ID in column 0 sends everything
            // gathered for the previous ID, so an ID that reappears later in the sheet is sent a
            // second time, with only the rows of that later run. Rows with an empty item ID are
            // skipped entirely.
            // Rows are read up to the last row number, and a row that was never written (a blank row
            // between data rows) is skipped.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) { // 如果行数==1 只有标题行 不再继续向下执行  直接建map无意义
                XSSFRow row = sheet.getRow(i);
                if (row == null) continue;
                // Expected columns are item ID, revision ID, class ID, attribute ID and attribute
                // value, in that order.
                String itemId = getValue(row, 0);
                String item_rev_id = getValue(row, 1); //零组件版本
                String classId = getValue(row, 2); 
                // A blank or non-integer attribute ID skips only this row; for a row with an item ID
                // it is logged.
                Integer classAttrId;
                try {
                    classAttrId = Integer.valueOf(getValue(row, 3));
                } catch (NumberFormatException e) {
                    if (!TcUtils.isEmpty(itemId)) {
                        log.error(String.format("ID ：%s ，属性ID:【%s】不是整数 跳过该行", itemId, getValue(row, 3)));
                    }
                    continue;
                }
                String classAttrValue = getValue(row, 4);

                //[itemid,version,classid,classkey,classvalue]
                if (!TcUtils.isEmpty(itemId)) { // 当前物料不为空字符串
                    // The first row with an item ID only sets the current ID. Nothing is sent until
                    // the ID changes or the sheet ends.
                    if (idValue.isEmpty()) {// 第一个ID值 不操作
                        idValue = itemId;
                    }else if(!itemId.equals(idValue)) {// 当前物料与前面不一致                   
                        log.warn(String.format("********** %s :开始发送分类**********", idValue));
                        // The returned error flag is not used; failures show only in the log.
                        createOrUpdate(excleValueMap, revEmptyMap, dmService,classService,queryService,query,query_rev,  idValue);

                        // Fresh maps are needed because the old ones hold the previous item's
                        // rows, which would otherwise be sent again under this ID.
                        idValue = itemId; // idValue 覆盖原值，excleValueMap、revEmptyMap重新生成 map
                        excleValueMap = new HashMap<String,Map<String,Map<Integer, String>>>(); //重新生成两个map，防止混用 
                        revEmptyMap = new HashMap<String, Map<Integer, String>>();
                    }
                    // The row is still stored, under an empty class ID key.
                    if(TcUtils.isEmpty(classId)) {
                    	log.error(itemId + ":ID未获取到分类ID");
                    }
                    // Rows (A, "", C1, 10, x) and (A, "", C1, 11, y) give revEmptyMap {C1: {10: x,
                    // 11: y}}; a repeated attribute ID in the same class keeps the last row's
                    // value.
                    if(TcUtils.isEmpty(item_rev_id)) {
                    	Map<Integer, String> classPropMap = null;
                		if (revEmptyMap.containsKey(classId)) {//如果map 包含当前分类ID
                			classPropMap = revEmptyMap.get(classId);//取出分类属性map
                		}else {
                			classPropMap = new HashMap<Integer,String>();
                			revEmptyMap.put(classId, classPropMap);
                		}
        				classPropMap.put(classAttrId, classAttrValue);
                    }else {
	                    // Same grouping one level deeper, so rows (A, B, C1, 10, x) and (A, C, C1,
	                    // 10, y) end up under separate revisions B and C.
	                    Map<String,Map<Integer,String>> revMap =null;
	                    Map<Integer, String> classPropMap = null;
	                    // 当前处理物料整理完毕 放入map中
	                    if (excleValueMap.containsKey(item_rev_id)) {//如果第一级map 包含当前处理物料的 版本
	                    	revMap = excleValueMap.get(item_rev_id);//取出第二级map
	                    }else {
	                    	revMap = new HashMap<String, Map<Integer, String>>();
	                    	excleValueMap.put(item_rev_id, revMap);//如果不存在 先赋一个空值
	                    }
	                    if (revMap.containsKey(classId)) {//如果第二级map 包含当前分类ID
	                    	classPropMap = revMap.get(classId);//取出分类属性map
	                    }else {
	                    	classPropMap = new HashMap<Integer,String>();
	                    	revMap.put(classId, classPropMap);
	                    }
	        				classPropMap.put(classAttrId, classAttrValue);
	                    }
                    }       
                }
            // 将最后一下循环的ID处理掉
            log.warn(String.format("********** %s :开始发送分类**********", idValue));
            // This call runs even when no row had an item ID, in which case idValue is still the
            // empty string it started as.
            createOrUpdate(excleValueMap, revEmptyMap, dmService,classService,queryService,query,query_rev,  idValue);

        } catch (Exception e) {
            // Any exception from reading or sending ends the row loop; items already sent keep
            // their changes.
            log.error("异常:", e);
        }

        if (connection != null) {
            TcUtils.byPass("false", connection);
            loginSoa.logout();
        }
        // The exit status is 0 whatever happened above.
        System.exit(0);
    }
	/**
	 * @Title: createOrUpdate 
	 * @param excleValueMap 物料版本map
	 * @param revEmptyMap 物料map
	 * @param dmService
	 * @param classService
	 * @param queryService
	 * @param query
	 * @param query_rev
	 * @param idValue 处理的item对象的ID
	 * @throws Exception
	 * @return Boolean
	 */
	public static Boolean createOrUpdate(Map<String, Map<String, Map<Integer, String>>> excleValueMap,
			HashMap<String, Map<Integer, String>> revEmptyMap, DataManagementService dmService,
			ClassificationService classService, SavedQueryService queryService, ImanQuery query, ImanQuery query_rev,
			String idValue) throws Exception {
		Boolean iserr = false;
		// Only the first item the query returns is used.
		ModelObject items[] = TcUtils.queryItems(dmService, queryService, query, ENTRIES,
				new String[] { idValue }); //query
		if (items.length > 0) {
			Item item = (Item) items[0];
			// Explicit revisions are also skipped when there is no released revision, since their
			// loop sits inside the else branch below.
			ItemRevision latestReleasedRev = TcUtils.getLatestReleasedRev(dmService,item);
			if(latestReleasedRev == null) {
				log.error(item.get_object_string()+ ":对象下仅一个版本且未发布 跳过");
				iserr = true;
			}else {
				if(!revEmptyMap.isEmpty()) {
					//判断未输出版本的分类集合是否为空
					for (Map.Entry<String, Map<Integer, String>> classEntry : revEmptyMap.entrySet()) {
						String class_Id = classEntry.getKey();
						try {
							// One failing class is logged and flagged but does not stop the
							// remaining classes.
							createOrUpdateClass(classService,dmService,latestReleasedRev,class_Id,classEntry.getValue());
						} catch (Exception e) {
							log.error(String.format("ID ：%s ，分类ID:【%s】设置分类属性【%s】异常 ", idValue, class_Id, classEntry.getValue()), e);
							iserr = true;
						}
					}
				}				
				for (Map.Entry<String, Map<String, Map<Integer, String>>> revEntry : excleValueMap.entrySet()) {//第一级：版本
					String rev_id = revEntry.getKey();
					try {
						// Each revision is looked up by item ID and revision ID; if the query
						// throws, the catch below skips only that revision.
						ModelObject itemrevs[] = TcUtils.queryItems(dmService, queryService, query_rev, REV_ENTRIES,
								new String[] { idValue,rev_id });
						if (itemrevs.length > 0) {//第二级：分类集合
							ItemRevision rev = (ItemRevision) itemrevs[0];
							Map<String, Map<Integer, String>> revMap= revEntry.getValue();
							for (Map.Entry<String, Map<Integer, String>> classEntry : revMap.entrySet()) {//第三级：classId及各属性
								String class_Id = classEntry.getKey();
								try {
									createOrUpdateClass(classService,dmService,rev,class_Id,classEntry.getValue());
								} catch (Exception e) {
									log.error(String.format("ID ：%s ，分类ID:【%s】设置分类属性【%s】异常 ", idValue, class_Id, classEntry.getValue()), e);
									iserr = true;
								}
							}
						}else {
							log.error(String.format("ID ：%s ，版本号:【%s】未获取到对象 ", idValue, rev_id));
							iserr = true;
						}
						
					} catch (Exception e) {
						log.error(String.format("ID ：%s ，版本号:【%s】设置分类属性异常 ", idValue, rev_id),e);
						iserr = true;
					}	
					
				}
			}
		}else {
			log.error(String.format("********** %s : 系统未查到该ID**********\n", idValue));
			iserr = true;
		}
		// Success is logged at fatal level, failure at error level.
		if(iserr){
			log.error(String.format("********** %s : 失败 以上是报错信息**********", idValue));
		}else{
			log.fatal(String.format("********** %s : 成功 **********", idValue));
		}
		// Returns true when anything failed, false when every class was written.
		return iserr;
	}
	/**
	 * @Title: createOrUpdateClass 
	 * @param classificationService
	 * @param dmService
	 * @param rev
	 * @param classId
	 * @param classProp
	 * @return void
	 */
    private static void createOrUpdateClass(ClassificationService classificationService, DataManagementService dmService,
            ItemRevision rev, String classId, Map<Integer, String> classProp) throws Exception{
    	// A null revision is skipped without writing anything.
    	if(rev == null) {
    		return;
    	}
        // A null result means the revision has no object of this class yet, so one is created;
        // otherwise that object is updated.
        ModelObject ico = getICO(classificationService,dmService,rev, classId);
        
        log.warn((ico == null?"发送分类: ":"更新分类: 【") + rev.get_object_string() +"】 -> " + classId);
        List<Classification.ClassificationProperty> propList = new ArrayList<>();
        // Each attribute becomes a property holding one value, stored as the raw spreadsheet
        // string in dbValue.
        if(classProp!=null && classProp.size()>0) {
        	for(Integer attrId : classProp.keySet()) {
        		String val = classProp.get(attrId);
        		Classification.ClassificationProperty ico_prop = new Classification.ClassificationProperty();
        		ico_prop.attributeId = attrId;
        		Classification.ClassificationPropertyValue ico_prop_value = new Classification.ClassificationPropertyValue();
        		ico_prop_value.dbValue = val;
        		ico_prop.values = new Classification.ClassificationPropertyValue[]{ico_prop_value};
        		propList.add(ico_prop);
        	} 
        }
        Classification.ClassificationObject co = new Classification.ClassificationObject();
        // With no attributes, properties is left unset and only the class link is written.
        if(propList.size()>0)
        	co.properties = propList.toArray(new Classification.ClassificationProperty[0]);
        co.classId = classId;
        co.unitBase = "METRIC";
        co.wsoId = rev;
        // Null on create; on update it names the existing object to change.
        co.clsObjTag = ico;
        if (ico == null) {
            Classification.CreateClassificationObjectsResponse resp = classificationService.createClassificationObjects(
                    new Classification.ClassificationObject[] { co });
            // Partial errors in the service data are passed to TcUtils.checkPartialErrors, the
            // same way for create and update.
            TcUtils.checkPartialErrors(resp.data);
        } else {
            Classification.UpdateClassificationObjectsResponse resp = classificationService.updateClassificationObjects(
                    new Classification.ClassificationObject[] { co });
            TcUtils.checkPartialErrors(resp.data);
        }
    }

    private static ModelObject getICO(ClassificationService classificationService, DataManagementService dmService, ItemRevision rev, String classId) throws Exception {
    	// The strong-typed getter below reads only loaded properties, so IMAN_classification is
    	// fetched first.
    	dmService.getProperties(new ModelObject[]{rev},new String[] {"IMAN_classification"});
        ModelObject imanClassification[] = rev.get_IMAN_classification();
        
        if(imanClassification != null) {
        	Classification.GetClassificationObjectsResponse response = classificationService
                    .getClassificationObjects(imanClassification);
        	TcUtils.checkPartialErrors(response.data);
        	// Returns the first attached object whose class matches; objects of other classes are
        	// left as they are.
        	for (int i = 0; i < imanClassification.length; i++) {
        		Classification.ClassificationObject classObj = (Classification.ClassificationObject) response.clsObjs
                        .get(imanClassification[i]);
	            if(classObj.classId.equals(classId)) {
	            	return classObj.clsObjTag;
	            }
        	}
        }
        // Also reached when the revision has no classification objects at all.
        return null;
    }
}
