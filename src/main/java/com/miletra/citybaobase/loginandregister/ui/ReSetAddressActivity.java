/*
 * Lets the user pick a province, city and county from three cascading spinners backed by in-memory
 * arrays, and shows a title from the launching intent above an edit box with a clear button.
 * Picking a province rebuilds the city adapter from the matching city row and stores the index in
 * the static provincePosition. Picking a city then rebuilds the county adapter from
 * county[provincePosition][city position]. Indexes past the end of either table fall back to a
 * one-item placeholder list, so those lookups do not throw.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.misarix.zaozhuang.R;

public class ReSetAddressActivity extends Activity implements View.OnClickListener{
	private Spinner provinceSpinner=null;
	private Spinner citySpinner=null;
	private Spinner countySpinner=null;
	ArrayAdapter<String> provinceAdapter=null;
	ArrayAdapter<String> cityAdapter=null;
	ArrayAdapter<String> countyAdapter=null;

	private TextView mTitleText;
	private EditText mEditText;
	private ImageView mClearBut;
	/**
	 * Static, so every instance of this activity shares it; it starts at 3 to match the province
	 * preselected in setSpinner, so the county lookup uses the right row before any province is
	 * picked.
	 */
	static int provincePosition=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_layout);
		setSpinner();
		mTitleText = (TextView)findViewById(com.yongchun.library.R.id.title);
		mEditText = (EditText)findViewById(R.id.edit);
	    mClearBut = (ImageView)findViewById(R.id.clear_but);
        // Only the clear button uses this listener, so the default branch never acts; a tap
        // empties the edit box.
        mClearBut.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
            switch (view.getId()) {
            	case R.id.clear_but:
            		mEditText.setText("");
            		break;
            	default:
            		break; 
            	}
           }
        }); 
		String title =  getIntent().getStringExtra("title");
		mTitleText.setText(title);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onClick(View view) {
	 
	}

	/**
	 * The position in this array is the index into city and county; only the first four entries
	 * have a city row.
	 */
	private String[] province = {"北京", "上海", "天津", "广东", "河北", "山西", "内蒙古", "辽宁", "吉林", "重庆",
			"黑龙江", "江苏", "浙江", "安徽","福建", "江西", "山东", "河南", "湖北","湖南", "广西", "海南", "四川", "贵州",
			"云南","西藏","陕西", "甘肃", "青海", "宁夏","新疆", "台湾" ,"香港","澳门" };

	private String[][] city = {
			{ "东城", "西城", "崇文", "宣武", "朝阳", "海淀", "丰台", "石景山", "门头沟", "房山","通州", "顺义","大兴","昌平","平谷","怀柔","密云县","延庆县" },
			{ "徐汇", "长宁", "普陀", "闸北", "虹口", "黄浦", "卢湾", "静安", "宝山", "闵行","嘉定", "金山","松江","青浦","奉贤","南汇","浦东新区" },
			{ "和平", "河东", "河西", "南开", "河北", "红桥", "塘沽", "汉沽","大港", "东丽区", "滨海新区", },
			{ "广州", "深圳","韶关", "珠海", "汕头", "佛山", "湛江", "肇庆", "江门", "茂名", "惠州", "梅州", "汕尾", "河源","阳江", "清远", "东莞", "中山", "潮州", "揭阳","云浮" }
	};

	/**
	 * Indexed as [province][city position] to give a county list; rows 4 to 10 each hold five
	 * placeholder entries.
	 */
	private String[][][] county = {
			{ { "密云县" }, { "延庆县" } },
			{ { "崇明县" } },
			{ { "蓟县" }, { "静海县" }, { "宁河县" } },
			{ { "海珠", "荔湾", "越秀", "白云", "萝岗", "天河", "黄埔", "花都", "从化市", "增城市", "番禺", "南沙" },
					{ "宝安", "福田", "龙岗", "罗湖", "南山", "盐田" },
					{ "武江", "浈江", "曲江", "乐昌市", "南雄市", "始兴县", "仁化县", "翁源县", "新丰县", "乳源县" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" } }
	};
	
	private void setSpinner(){
		provinceSpinner=(Spinner)findViewById(R.id.spin_province);
		citySpinner=(Spinner)findViewById(R.id.spin_city);
		countySpinner=(Spinner)findViewById(R.id.spin_county);
		provinceAdapter=new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				province);
		provinceSpinner.setAdapter(provinceAdapter);
		// Province 3 is preselected, and the first city and county adapters are built from row 3
		// and its first city, so the three spinners agree before any selection event.
		provinceSpinner.setSelection(3, true);
		cityAdapter=new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				city[3]);
		
		citySpinner.setAdapter(cityAdapter);
		citySpinner.setSelection(0, true);
 
		countyAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,county[3][0]);
		countySpinner.setAdapter(countyAdapter);
		countySpinner.setSelection(0, true);
		//增加监听
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 
			// With only four city rows, a province index of 10 fails arg2 < city.length and gets
			// the placeholder list; the index is stored for the city listener's county lookup.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				((TextView)arg0.getChildAt(0)).setTextSize(18);
				cityAdapter=new ArrayAdapter<String>(ReSetAddressActivity.this,
						android.R.layout.simple_spinner_item,
						arg2 < city.length ? city[arg2] : new String[]{"无"});
				citySpinner.setAdapter(cityAdapter);
				provincePosition = arg2;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}	
		});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// 刚换省份时城市列表尚未重新布局，还没有子视图
				if (arg0.getChildAt(0) != null) {
					((TextView)arg0.getChildAt(0)).setTextSize(18);
				}
				// Both indexes are bounds-checked: provincePosition 3 with city 1 gives the six
				// entries of county[3][1], while provincePosition 0 with city 5 exceeds that row's
				// length of 2 and yields the placeholder.
				countyAdapter=new ArrayAdapter<String>(ReSetAddressActivity.this,
						android.R.layout.simple_spinner_item,
						provincePosition < county.length && arg2 < county[provincePosition].length
								? county[provincePosition][arg2] : new String[]{"无"});
				 
				countySpinner.setAdapter(countyAdapter);
				 
			}
 
			public void onNothingSelected(AdapterView<?> arg0) {
				 
			}
		});
       
	}
	
	/**
	 * Closes the screen with the right-slide animation.
	 */
	public void back(View v){
		finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
	}
	 
}
