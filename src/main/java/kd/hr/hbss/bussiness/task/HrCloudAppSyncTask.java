/*
 * Scheduled task that runs the HR cloud and app sync once per run and logs its start and end; the
 * task parameters are not read.
 */
package kd.hr.hbss.bussiness.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbss.bussiness.servicehelper.HRCloudAppServiceHelper;

public class HrCloudAppSyncTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(HrCloudAppSyncTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("begin sync HRCloudAndApp");
        // An exception from the sync reaches the scheduler, and the end message is then not
        // logged.
        HRCloudAppServiceHelper.syncHrCloudApp();
        logger.info("end sync HRCloudAndApp");
    }
}
