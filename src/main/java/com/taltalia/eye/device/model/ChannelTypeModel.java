/*
 * Builds a fixed list of channel-type records, pairing each type id with a localized label looked
 * up through the application instance.
 */
package com.taltalia.eye.device.model;

import com.golite.eye.R;
import com.qing.mvpart.base.BaseModel;
import com.taltalia.eye.App;
import com.taltalia.eye.device.contract.ChannelContract;
import com.taltalia.eye.publico.model.TimedRecord;

import java.util.ArrayList;

public class ChannelTypeModel extends BaseModel implements ChannelContract.ChannelModel {
    /**
     * Index i here pairs with index i in labelResIds, so both arrays must keep the same length and
     * order.
     */
    private static int[] typeIds = new int[]{0xff, 1, 4, 2};
    private static int[] labelResIds = new int[]{R.string.str_all, R.string.channel_type1, R.string.channel_type2, R.string.alarmmanager_menu};

    @Override
    public ArrayList<TimedRecord> getChannelTypes() {
        ArrayList<TimedRecord> list = new ArrayList();
        for (int i = 0; i < typeIds.length; i++) {
            list.add(new TimedRecord(typeIds[i], App.getInstance().getString(labelResIds[i])));
        }
        return list;
    }
}
