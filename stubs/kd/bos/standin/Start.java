// Stand-in for the platform: the start; loads the data, then runs the module's scheduled tasks and org checker as the platform does, printing what each produced.
package kd.bos.standin;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbss.bussiness.service.hrbu.HROrgFreezeChecker;
import kd.hr.hbss.bussiness.task.HrBuSyncTask;
import kd.hr.hbss.bussiness.task.HrCloudAppSyncTask;

public class Start {

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            EntityStore.loadFile(Paths.get(args[0]));
        } else {
            EntityStore.loadResource("/standin/sample-data.json");
        }
        RequestContext context = RequestContext.get();

        System.out.println("== HrCloudAppSyncTask: hrcs_hrcloud and perm_custompermserv rows");
        new HrCloudAppSyncTask().execute(context, new HashMap<>());
        printRows("hrcs_hrcloud");
        printRows("perm_custompermserv");

        System.out.println("== HrBuSyncTask isSyncChildView=true: OrgParams sent to batchSyncHROrg");
        Map<String, Object> params = new HashMap<>();
        params.put("isSyncChildView", "true");
        new HrBuSyncTask().execute(context, params);
        OrgCalls.get("batchSyncHROrg").forEach(System.out::println);

        System.out.println("== HrBuSyncTask: roots added by addDutyRoot, then the schedule row");
        new HrBuSyncTask().execute(context, new HashMap<>());
        OrgCalls.get("addDutyRoot").forEach(System.out::println);
        String schedule = HRDBUtil.query(new DBRoute("sys"), "select FNUMBER, FSTATUS from T_SCH_SCHEDULE", null,
                rs -> rs.next() ? rs.getString(1) + " status " + rs.getString(2) : "no schedule row");
        System.out.println(schedule);

        List<DynamicObject> orgs = EntityStore.select("bos_org_structure", "org.id",
                new QFilter[] {new QFilter("view", "=", 11L), new QFilter("parent", "!=", 0L)}, "longnumber", 1);
        if (!orgs.isEmpty()) {
            long orgId = orgs.get(0).getLong("org.id");
            System.out.println("== HROrgFreezeChecker.validate for org " + orgId + ": result map");
            Map<String, Object> operationParams = new HashMap<>();
            operationParams.put("orgChangeRecordId", ORM.create().genLongIds("bos_org_changerecord", 1)[0]);
            System.out.println(new HROrgFreezeChecker().validate(11L, Collections.singletonList(orgId), operationParams));
        }
    }

    private static void printRows(String entity) {
        EntityStore.select(entity, "", null, "id", 0).forEach(row -> System.out.println(entity + " " + row));
    }
}
