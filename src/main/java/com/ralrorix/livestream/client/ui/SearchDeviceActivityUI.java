/*
 * Two paths feed one device list: a broadcast receiver for classic Bluetooth discovery, and one
 * child-event listener attached to up to two Telteria nodes, one keyed by an MD5 of the user id
 * and one by a random suffix advertised over BLE. Both paths end in addDeviceToList on the UI
 * thread, which filters by name and address. The connect button builds a BluetoothClient for the
 * highlighted row, and clientHandler receives its state messages. On a connected or lost message
 * the handler hands the client to the service, saves the device and closes the screen. onDestroy
 * undoes discovery, the receiver, advertising and the listeners.
 */
package com.ralrorix.livestream.client.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.skyfishjy.library.RippleBackground;
import com.telteria.client.ChildEventListener;
import com.telteria.client.DataSnapshot;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;
import com.ralrorix.bluetooth.BluetoothClient;
import com.ralrorix.bluetooth.BluetoothState;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.bluetooth.BluetoothClientService;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.CustomDialogFactory;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.client.model.UserModel;
import com.ralrorix.livestream.client.stream.DeviceStatusObserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that gathers candidate devices from two sources, classic Bluetooth discovery and child
 * entries under a Telteria bridge node, lists only those whose name equals the fixed device name,
 * and on a successful bind hands the client to BluetoothClientService.
 */
public class SearchDeviceActivityUI extends BaseActivity {
	public static final String TAG = "SearchDeviceActivityUI";

	@InjectView(R.id.lv_devices) public ListView deviceLV;
	@InjectView(R.id.tv_status) public TextView statusTV;

	@InjectView(R.id.iv_back) protected ImageView ivBack;
	@InjectView(R.id.rl_top) protected RelativeLayout rlTop;
	@InjectView(R.id.ll_back) public LinearLayout llBack;
	@InjectView(R.id.tv_back) public TextView tvBack;
	@InjectView(R.id.title) protected TextView titleTV;

	private BluetoothAdapter mBtAdapter;
	private DeviceListAdapter deviceListAdapter;
	private ArrayList<BluetoothDeviceItem> deviceList;
	/**
	 * Index into deviceList of the highlighted row; it starts at 0, so the first device found is
	 * the connect button's default target. The list only grows, so an index that was valid stays
	 * valid.
	 */
	private int selectedItem;
	private Button btnConnect;
	private Dialog connectProgress;

	/**
	 * Built fresh on each connect attempt; on success the handler passes this same instance to the
	 * service.
	 */
	private BluetoothClient bluetoothClient;
	/**
	 * Node named by the random suffix that startBleAdvertiser puts into the adapter name;
	 * stopBleAdvertiser removes both the listener and the node's data.
	 */
	private Telteria bridgeDeviceDog;
	/**
	 * Node keyed by the MD5 of the current user's id; left null when no user is logged in.
	 */
	private Telteria userDeviceDog;
	private AdvertiseCallback advertiseCallback;
	/**
	 * Label for the back control from the "backTo" extra; when it is null initView falls back to
	 * the cancel string.
	 */
	private String backStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_search_device);
		ButterKnife.inject(this);
		initData();
		initView();
		setListener();

		// initView must run first, because discovery and Telteria callbacks write into deviceList,
		// the adapter and btnConnect, all of which initView creates.
		startBleAdvertiser();
		setupBluetoothService();
		getDeviceByUserId();
	}

	private void initData() {
		Intent intent=getIntent();
		if(intent!=null)
		  backStr=intent.getStringExtra("backTo");
	}

	@Override
	protected void initView() {
		RippleBackground rippleBackground=(RippleBackground)findViewById(R.id.content);
		rippleBackground.startRippleAnimation();
		if(backStr!=null)
			tvBack.setText(backStr);
		else
		    tvBack.setText(R.string.cancel);
		titleTV.setText(R.string.search_device);

		// The adapter holds this same list instance, so adding to deviceList and calling
		// notifyDataSetChanged is enough to refresh the rows.
		deviceList = new ArrayList<BluetoothDeviceItem>();
		deviceListAdapter = new DeviceListAdapter(this, deviceList);
		deviceLV.setAdapter(deviceListAdapter);

		btnConnect = (Button) findViewById(R.id.btn_connect);
	}

	@Override
	protected void setListener() {
		deviceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Only records the index; the adapter redraw moves the indicator and text colour
				// to the new row.
				selectedItem = position;
				deviceListAdapter.notifyDataSetChanged();
			}
		});

		btnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no device listed a short toast is shown and no connection starts.
				if (deviceList.size() > 0) {
					BluetoothDeviceItem item = deviceList.get(selectedItem);
					connect(item.device);
				} else {
					showShortToast("还没有搜索到对应设备");
				}
			}
		});

		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering once removes the receiver from both filters registered in
		// setupBluetoothService.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
		if (bluetoothClient != null) {
			bluetoothClient.clearConnectedDevice();
		}

		stopBleAdvertiser();
		// Null when no user was logged in at creation, since getDeviceByUserId then creates no
		// node.
		if (userDeviceDog != null) {
			userDeviceDog.removeEventListener(childEventListener);
		}
	}

	public void getDeviceByUserId() {
		if(UserModel.get(this).getUser() != null) {
			// The node name is the MD5 of the user id as text, so entries published under that
			// user's node are offered, subject to the same name and address checks as discovered
			// devices.
			String bridge= CommonAPI.getInstance().getMD5Str(UserModel.get(this).getUser().id+"");
			userDeviceDog= new Telteria("https://YOUR_APP_ID.wilddogio.com/bridge/"+bridge+"/devices");
			userDeviceDog.addChildEventListener(childEventListener);
		}
	}

	public void setupBluetoothService() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() only asks the adapter to turn on and returns before it is on.
		mBtAdapter.enable();

		// Stops the shared service's reconnect attempts while this screen searches and connects.
		BluetoothClientService.getInstance(this).stopReconnect();

		// The same receiver is registered for found devices and for discovery finished; onReceive
		// branches on the action.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		scanForDevices();
	}

	public void scanForDevices() {
		// Skips startDiscovery when a scan is already running, so repeated calls do not restart
		// it.
		if (!mBtAdapter.isDiscovering()) {
			mBtAdapter.startDiscovery();
		}
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			// Request code 0. onRequestPermissionsResult starts discovery again once it is granted.
			requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Discovery started without location permission reports no devices.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Cancelling first makes startDiscovery begin a fresh scan now that results can be
			// delivered.
			mBtAdapter.cancelDiscovery();
			mBtAdapter.startDiscovery();
		}
	}

	/**
	 * Shared entry point for both sources. Keeps only devices whose name equals the fixed device
	 * name exactly, and drops any whose address is already listed. Example: two found broadcasts
	 * for one address give one row, and a bridge entry with the address of an already discovered
	 * device is dropped.
	 */
	private void addDeviceToList(YXDevice device) {
		Log.d(TAG, "Found device name: " + device.getName()+"address: "+device.getAddress());
		if("云犀BOX".equals(device.getName())) {
			boolean isFound = false;
			// The loop does not stop at the first match, so each call scans the whole list.
			for (int i = 0; i < deviceList.size(); i++) {
				if (deviceList.get(i).device.getAddress().equals(
						device.getAddress())) {
					isFound = true;
				}
			}
			if (!isFound && device.getName() != null) {
				addDeviceToListNoRepeated(device);
			}
		}
	}

	/**
	 * Besides adding the row, gives the connect button its selector background and text colour and
	 * shows the list; later calls set the same values again.
	 */
	private void addDeviceToListNoRepeated(YXDevice device) {
		deviceList.add(new BluetoothDeviceItem(device));
		btnConnect.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_connect_selector));
		btnConnect.setTextColor(ContextCompat.getColor(this, R.color.text_connect_selector));
		deviceLV.setVisibility(View.VISIBLE);
		deviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * The BroadcastReceiver that listens for discovered devices and hides the
	 * status text when discovery is finished
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A found broadcast whose device extra is null is ignored.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Log.d(TAG, "Found device from BroadcastReceiver");
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addDeviceToList(new YXDevice(device));
							deviceLV.setVisibility(View.VISIBLE);
						}
					});
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Discovery is not restarted when it finishes; only the status text is hidden.
				setProgressBarIndeterminateVisibility(false);
				SearchDeviceActivityUI.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						statusTV.setVisibility(View.GONE);
					}
				});
			}
		}
	};


	public void connect(YXDevice yxDevice) {
		// Resolves the stored address through the adapter, which also covers bridge entries that
		// carry only an address and name.
		final BluetoothDevice device = mBtAdapter.getRemoteDevice(yxDevice.getAddress());

		// Passing clientHandler routes every state message of this attempt's client to this
		// screen.
		bluetoothClient = new BluetoothClient(this, clientHandler);
		BluetoothDevice connectedDevice = bluetoothClient.getConnectedDevice();
		// When the client reports a connected device at the same address, only a toast is shown;
		// no connection or progress dialog starts.
		if (connectedDevice != null && connectedDevice.getAddress().equals(device.getAddress())) {
			Toast.makeText(SearchDeviceActivityUI.this,R.string.already_connected_to_this_device,Toast.LENGTH_LONG).show();
		} else {
			bluetoothClient.connect(device);
			// Cancelling the progress dialog calls stop() on this attempt's client.
			connectProgress = CustomDialogFactory.createProgressDialog(this, getString(R.string.device_connecting), false,
					true, new CustomDialogFactory.DialogCancelListener() {
						@Override
						public void onCancelDismiss() {
							bluetoothClient.stop();
						}
					});
			connectProgress.show();
		}
	}

	/**
	 * Handler() binds to the looper of the creating thread, here the activity's main thread, so
	 * these cases can touch views. Message kinds other than the two below are ignored.
	 */
	@SuppressLint("HandlerLeak") private final Handler clientHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// device bound
				case BluetoothState.MESSAGE_CONNECTED:
					Toast.makeText(SearchDeviceActivityUI.this, R.string.bind_success, Toast.LENGTH_LONG).show();

					if (connectProgress != null) {
						connectProgress.dismiss();
					}
					// msg.obj is cast to the BluetoothDevice that is saved as the current device
					// before the screen closes.
					BluetoothDevice device = (BluetoothDevice) msg.obj;

					// From here the service holds the client created in connect.
					BluetoothClientService.getInstance(SearchDeviceActivityUI.this).switchClient(bluetoothClient);

					DeviceModel.saveDevice(device);
					// connect is reached only with a non-empty list, so selectedItem indexes an
					// existing row.
					Log.e("接入:",deviceList.get(selectedItem).device.getAddress());

					finish();

					break;
				// link lost: handled as a bind, and also registered for status updates
				case BluetoothState.MESSAGE_CONNECTION_LOST:
					Toast.makeText(SearchDeviceActivityUI.this, R.string.bind_success, Toast.LENGTH_LONG).show();
					if (connectProgress != null) {
						connectProgress.dismiss();
					}
					BluetoothDevice deviceWithoutSSID = (BluetoothDevice) msg.obj;

					BluetoothClientService.getInstance(SearchDeviceActivityUI.this).switchClient(bluetoothClient);

					DeviceModel.saveDevice(deviceWithoutSSID);
					Log.e("接入:",deviceList.get(selectedItem).device.getAddress());
					DeviceStatusObserver.register(deviceWithoutSSID);

					finish();

					break;
			}
		}
	};

	/**
	 * Row wrapper; the adapter reads item.device for both the label and the address.
	 */
	public class BluetoothDeviceItem {
		YXDevice device;

		public BluetoothDeviceItem(YXDevice device) {
			this.device = device;
		}
	}

	/**
	 * A device backed either by a BluetoothDevice from discovery or by a bare address and name
	 * from a bridge entry. Each getter prefers the BluetoothDevice when present and falls back to
	 * the stored strings.
	 */
	private static class YXDevice {
		private String address;
		private String name;
		private BluetoothDevice device;

		public YXDevice(String address, String name) {
			this.address = address;
			this.name = name;
		}

		public YXDevice(BluetoothDevice device) {
			this.device = device;
		}

		public BluetoothDevice getDevice() {
			// For a bridge entry the device is resolved from the address through the default
			// adapter on each call.
			return device != null ? device : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		}

		public String getAddress() {
			return (device != null) ? device.getAddress(): address;
		}

		/**
		 * A discovered device's name can be null; addDeviceToList compares with the constant on
		 * the left, so null names are simply rejected.
		 */
		public String getName() {
			return (device != null) ? device.getName(): name;
		}
	}

	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<BluetoothDeviceItem> list;

		public DeviceListAdapter(Context context, ArrayList<BluetoothDeviceItem> list) {
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			protected TextView nameTV;
			protected ImageView viewIndicator;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call but replaced by the tagged one when a row view is
			// reused.
			ViewHolder viewHolder = new ViewHolder();
			BluetoothDeviceItem item = list.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_device, null);
				viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.viewIndicator = (ImageView) convertView.findViewById(R.id.view_Indicator);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Label is the name plus the last three address octets without separators. Example:
			// address 00:11:22:AA:BB:CC gives the name, then "_AABBCC". With fewer than six parts
			// the text is not set, so a reused row keeps its previous label.
			String[] splitAddress = item.device.getAddress().split(":");
			if (splitAddress.length > 5) {
				viewHolder.nameTV.setText(item.device.getName() + "_" + splitAddress[3] + splitAddress[4] + splitAddress[5]);
			}

			// The highlighted row shows the indicator with full white text; the others hide it
			// with the faded colour. INVISIBLE keeps the indicator's space, so rows do not shift.
			if (selectedItem == position) {
				viewHolder.viewIndicator.setVisibility(View.VISIBLE);
				viewHolder.nameTV.setTextColor(ContextCompat.getColor(SearchDeviceActivityUI.this, R.color.white));
			} else {
				viewHolder.viewIndicator.setVisibility(View.INVISIBLE);
				viewHolder.nameTV.setTextColor(ContextCompat.getColor(SearchDeviceActivityUI.this, R.color.white_transparent_six));
			}
			return convertView;
		}
	}

	public void startBleAdvertiser() {
		// Needs API 21 and BLE hardware; otherwise no advertising and no bridge node, leaving
		// discovery and the user node as sources.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				|| !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return ;
		}
		BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
		if(null == advertiser) {
			return ;
		}
		// An 8-character random suffix is appended to the fixed device name, after a dash, in the
		// local adapter name, and the same suffix names the bridge node watched below.
		String shortStr= randomString(8);
		BluetoothAdapter.getDefaultAdapter().setName("云犀BOX-"+shortStr);
		AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
		builder.setConnectable(true);
		builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
		// Advertising ends on its own after 60000 ms, one minute, while the node listener stays
		// until stopBleAdvertiser.
		builder.setTimeout(60000);

		AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
		// Including the device name puts the random suffix into the advertised data.
		dataBuilder.setIncludeDeviceName(true);

		advertiseCallback = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
			}

			@Override
			public void onStartFailure(int errorCode) {
				Log.d(TAG, "onStartFailure " + errorCode);
			}
		};

		advertiser.startAdvertising(builder.build(), dataBuilder.build(), advertiseCallback);
		bridgeDeviceDog= new Telteria("https://YOUR_APP_ID.wilddogio.com/bridge/"+shortStr+"/devices");
		bridgeDeviceDog.addChildEventListener(childEventListener);
	}

	/**
	 * Same guards as startBleAdvertiser. bridgeDeviceDog is only set after an advertiser was
	 * obtained, so tying its cleanup to a non-null advertiser matches where it was created.
	 */
	public void stopBleAdvertiser() {
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				|| !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return ;
		}
		BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
		if(advertiser != null) {
			if (advertiseCallback != null) {
				advertiser.stopAdvertising(advertiseCallback);
			}
			if (bridgeDeviceDog != null) {
				bridgeDeviceDog.removeEventListener(childEventListener);
				// Deletes this screen's own advertiser devices node, not only the listener.
				bridgeDeviceDog.removeValue();
			}
		}
	}
	/**
	 * One listener shared by the user node and the bridge node; only onChildAdded acts.
	 */
	ChildEventListener childEventListener = new ChildEventListener() {

		@Override
		public void onChildChanged(DataSnapshot dataSnapshot, String s) {
			//监听子节点变化
		}

		@Override
		public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
			try {
				//监听子节点添加
				if (dataSnapshot.getValue() instanceof ArrayList) {
					final List<String> values = (ArrayList) dataSnapshot.getValue();
					if (values.size() == 2) {
						//address name
						Log.d(TAG, "Found device from bridge");

						SearchDeviceActivityUI.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								addDeviceToList(new YXDevice(values.get(0), values.get(1)));
							}
						});
						Log.d(TAG, dataSnapshot.toString());
					}
				}
			}catch (Exception e){
				Log.e(TAG,"",e);
			}
		}

		@Override
		public void onChildRemoved(DataSnapshot dataSnapshot) {
			//监听子节点删除
		}

		@Override
		public void onChildMoved(DataSnapshot dataSnapshot, String s) {
			//监听子节点位置变化
		}

		@Override
		public void onCancelled(TelteriaError telteriaError) {
			//监听取消
		}
	};

	/**
	 * Alphabet of 62 characters; randomString picks each character with SecureRandom.nextInt(62),
	 * so an 8-character result has 62^8 possible values.
	 */
	static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static SecureRandom rnd = new SecureRandom();

	/**
	 * Builds len characters, each drawn independently from AB; len 0 returns an empty string.
	 */
	public static String randomString(int len){
		StringBuilder sb = new StringBuilder( len );
		for( int i = 0; i < len; i++ )
			sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
		return sb.toString();
	}
}
