package com.bravavel.energysafe.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bravavel.energysafe.fragments.ControlFragment;
import com.bravavel.energysafe.model.Device;

import java.util.List;

/**
 * One ControlFragment page per device. Replacing the data redraws every page.
 */
public class ControlPagerAdapter extends FragmentStatePagerAdapter {

    private List<Device> devices;

    public ControlPagerAdapter(FragmentManager fm, List<Device> devices) {
        super(fm);
        this.devices = devices;
    }

    @Override
    public Fragment getItem(int position) {
        return ControlFragment.newInstance(devices.get(position));
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    /**
     * Pages are made again from the current data, so a replaced device shows at once.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public Device getDevice(int position) {
        return devices.get(position);
    }

    public void replaceData(List<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public void replaceData(int position, Device device) {
        devices.set(position, device);
        notifyDataSetChanged();
    }
}
