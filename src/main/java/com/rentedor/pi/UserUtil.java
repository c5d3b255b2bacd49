/*
 * Pushes upload progress to the web page and saves it. updateProgress stores the value and sends
 * every unfinished row of the current user to setUlpProgress as comma-separated "id_progress"
 * pairs, putting the new value in place of the row passed in. It writes that value to the database
 * only once it reaches 50, or 75 for rows whose duration exceeds 60000.
 */
package com.rentedor.pi;

import bll.service.UserService;
import bll.service.ZelfService;

import com.rentedor.pi.greendao.DaoSession;
import com.rentedor.pi.model.VZelf;

import java.util.List;

import org.apache.cordova.device.Device;

public class UserUtil {

    public static float progress=0f;

    public static void updateProgress(float val,VZelf zelf)
    {
        progress=val;
        String mid = UserService.getMid();
        List<VZelf> vzelfs=ZelfService.getInstance().getUnfinishedZelfs(mid);
        if(vzelfs.size()>0){
            StringBuilder liststr=new StringBuilder();
            for (int i=0;i<vzelfs.size();i++){
                VZelf t1=vzelfs.get(i);
                if(zelf!=null && t1.getId()!=null && t1.getId().equals(zelf.getId())){
                    liststr.append(t1.getId()+"_"+progress);
                }else{
                    liststr.append(t1.getId()+"_"+t1.getProgress());
                }
                if(i<vzelfs.size()-1){
                    liststr.append(",");
                }
            }
            Device.callJS("setUlpProgress('" + liststr.toString() + "')");
            if(zelf!=null){
                // Example: a duration of 90000 sets the threshold to 75, so a value of 60 is sent
                // to the page but not saved.
                float fjdprogress = 50f;
                if(zelf.getDuration()>1000*60){
                    fjdprogress=75f;
                }
                if(progress>=fjdprogress) {
                    zelf.setProgress(val);
                    DaoSession s = ALogApp.getsInstance().getDaoSession();
                    s.update(zelf);
                }
            }
        }
    }

}
