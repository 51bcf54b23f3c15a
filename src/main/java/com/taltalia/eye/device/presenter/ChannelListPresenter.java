package com.taltalia.eye.device.presenter;

import com.qing.mvpart.base.BasePresenter;
import com.taltalia.eye.device.contract.ChannelContract;
import com.taltalia.eye.publico.model.TimedRecord;

import java.util.ArrayList;

public class ChannelListPresenter extends BasePresenter<ChannelContract.ChannelModel, ChannelContract.ChannelView> implements ChannelContract.ChannelPresenter {

    private ArrayList<TimedRecord> channelTypes = new ArrayList();

    public ChannelListPresenter(ChannelContract.ChannelModel channelModel, ChannelContract.ChannelView channelView) {
        super(channelModel, channelView);
    }

    public ArrayList<TimedRecord> loadItems(boolean skipTypeAll) {
        // The same list instance is cleared and returned on every call, so earlier returned
        // references change too; with skipTypeAll true the leading 'all' entry is left out.
        channelTypes.clear();
        channelTypes.addAll(getModel().getChannelTypes());
        if (skipTypeAll) {
            channelTypes.remove(0);
        }
        return channelTypes;
    }
}
