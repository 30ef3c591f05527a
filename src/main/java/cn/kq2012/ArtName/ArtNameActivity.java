/*
 * Lets the user type a name, pick a font style, text color, size and template from four spinners,
 * and fetch a rendered art-name image for it. Each spinner's listener maps the chosen label to a
 * code string kept in an instance field. The button's click handler reads those fields, posts them
 * with the encoded name through GetUrl.sendPost, and pulls an image path out of the HTML reply
 * with a regex. On a match the path goes to ShowImage in an Intent; otherwise a message appears in
 * text_message. onResume and onPause report page time to StatService.
 */
package cn.kq2012.ArtName;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galdeVel.AdMange;

public class ArtNameActivity extends Activity {
	
    //数据
	private static final String[] nametype_array={"一笔艺术字","宋体艺术字", "个性艺术字","连笔艺术字", "草书艺术字","手写艺术字","艺术艺术字","娃娃艺术字","行楷艺术字","红心艺术字","公文艺术字","古文艺术字","女孩艺术字","黑体艺术字","咪咪艺术字","雪峰艺术字","双线艺术字","繁体艺术字","繁草艺术字","繁隶艺术字"};
	/**
	 * Each array holds the exact label objects its listener tests with ==, so a label changed here
	 * but not in the listener leaves that field on its previous code.
	 */
	private static final String[] textcolor_array={"颜色","透明","黑色","银色","灰色","白色","红色","粉红","棕色","黄色","金色","铜色","暗蓝","深蓝","浅绿","深绿","青色","浅紫","深紫","橙色"};
	private static final String[] textsize_array={"中等","小号","特小","大号","特大"};
	private static final String[] moban_array={"青蓝","金色","粉红","红色","深紫","黄色","绿色","青绿"};
	/**
	 * inputname holds the trimmed entry from the last click. The defaults on the next line equal
	 * the codes of each spinner's first item (nametype 22 for 一笔艺术字, textcolor #ff0000 for 颜色,
	 * textsize 70 for 中等, moban 107 for 青蓝), so a request sent before any listener fires matches
	 * what the spinners show.
	 */
	String inputname;
	//值
	String nametype="22",textcolor="#ff0000",textsize="70",yinying="#fffffe",moban="107";
	
	
	/**
	 * Kept as fields because each listener reads the selected label back with getItem(position).
	 */
	private ArrayAdapter<String> adapter_nametype_array,adapter_textcolor,adapter_textsize;
	private ArrayAdapter<String> adapter_moban;
	//定义
	private Spinner m_Spinner_nametype ,spinner_textcolor ,spinner_textsize,spinner_moban;
	Button helpButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  if (BuildConfig.DEBUG) {
		  new AlertDialog.Builder(this);
		}//end debug
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//定义
		m_Spinner_nametype = (Spinner) findViewById(R.id.spinner_nametype);
		spinner_textcolor= (Spinner)findViewById(R.id.spinner_textcolor);
		spinner_textsize=(Spinner)findViewById(R.id.spinner_textsize);
		spinner_moban=(Spinner)findViewById(R.id.spinner_moban);
		final TextView text_message=(TextView)findViewById(R.id.text_message);
		final EditText edit_inputname=(EditText)findViewById(R.id.edit_inputname);
		Button button_sure=(Button)findViewById(R.id.button_sure);
		// 启动广告
		AdMange.getInstance(getApplicationContext()).StartAdService();
		//启动适配器
		adapter_nametype_array=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,nametype_array);
		adapter_nametype_array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_Spinner_nametype.setAdapter(adapter_nametype_array);
		adapter_textcolor=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,textcolor_array);
		adapter_textcolor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_textcolor.setAdapter(adapter_textcolor);
		adapter_textsize=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,textsize_array);
		adapter_textsize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_textsize.setAdapter(adapter_textsize);
		adapter_moban=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,moban_array);
		adapter_moban.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_moban.setAdapter(adapter_moban);
		//下拉
		//设置监听器
		m_Spinner_nametype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			          public void onItemSelected(AdapterView<?> parent, View view,  
			                      int position, long id) {  
			            
			        	  // The label comes from the adapter by position, not from the view; ==
			        	  // matches because getItem returns the same literal object the array
			        	  // stores. For example, position 1 gives 宋体艺术字, which sets nametype to b
			        	  // and is later sent as id3.
			        	  String name=adapter_nametype_array.getItem(position);
			        	 if(name=="个性艺术字"){
			        		 nametype="15";
			        	 }else if(name=="宋体艺术字"){
			        		 nametype="b";
			        	 }else if(name=="一笔艺术字"){
			        		 nametype="22";
			        	 }else if(name=="连笔艺术字"){
			        		 nametype="6";
			        	 }else if(name=="草书艺术字"){
			        		 nametype="7";
			        	 }else if(name=="手写艺术字"){
			        		 nametype="5";
			        	 }else if(name=="艺术艺术字"){
			        		 nametype="4";
			        	 }else if(name=="娃娃艺术字"){
			        		 nametype="3";
			        	 }else if(name=="行楷艺术字"){
			        		 nametype="2";
			        	 }else if(name=="红心艺术字"){
			        		 nametype="1";
			        	 }else if(name=="公文艺术字"){
			        		 nametype="0";
			        	 }else if(name=="古文艺术字"){
			        		 nametype="14";
			        	 }else if(name=="女孩艺术字"){
			        		 nametype="16";
			        	 }else if(name=="黑体艺术字"){
			        		 nametype="a";
			        	 }else if(name=="咪咪艺术字"){
			        		 nametype="11";
			        	 }else if(name=="雪峰艺术字"){
			        		 nametype="12";
			        	 }else if(name=="双线艺术字"){
			        		 nametype="10";
			        	 }else if(name=="繁体艺术字"){
			        		 nametype="9";
			        	 }else if(name=="繁草艺术字"){
			        		 nametype="13";
			        	 }else if(name=="繁隶艺术字"){
			        		 nametype="19";
			        	 }
			        }  
  
			          // With nothing selected the field keeps its last code, so the next request
			          // reuses it.
			          public void onNothingSelected(AdapterView<?> parent) {  
				    }  
		});
		//下拉
		//设置监听器
		spinner_textcolor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			          public void onItemSelected(AdapterView<?> parent, View view,  
			                      int position, long id) {  
			        	  // The chosen hex code is sent as id4; 透明 maps to #fffffe, the same value
			        	  // as yinying. None of the listeners here changes yinying, so id5 stays
			        	  // #fffffe.
			        	  String name=adapter_textcolor.getItem(position);
			        	  if(name=="颜色"){
				        		 textcolor="#ff0000";
				        	 }else if(name=="透明"){
				        		 textcolor="#fffffe";
				        	 }else if(name=="黑色"){
				        		 textcolor="#000000";
				        	 }else if(name=="银色"){
				        		 textcolor="#e6e8fa";
				        	 }else if(name=="灰色"){
				        		 textcolor="#d1d2d4";
				        	 }else if(name=="白色"){
				        		 textcolor="#ffffff";
				        	 }else if(name=="红色"){
				        		 textcolor="#ff1244";
				        	 }else if(name=="粉红"){
				        		 textcolor="#ff5675";
				        	 }else if(name=="棕色"){
				        		 textcolor="#a67d3d";
				        	 }else if(name=="黄色"){
				        		 textcolor="#f8bd0b";
				        	 }else if(name=="金色"){
				        		 textcolor="#cd7f32";
				        	 }else if(name=="铜色"){
				        		 textcolor="#b87333";
				        	 }else if(name=="暗蓝"){
				        		 textcolor="#019fa0";
				        	 }else if(name=="深蓝"){
				        		 textcolor="#007cdc";
				        	 }else if(name=="浅绿"){
				        		 textcolor="#8cc540";
				        	 }else if(name=="深绿"){
				        		 textcolor="#009f5d";
				        	 }else if(name=="青色"){
				        		 textcolor="#00ffff";
				        	 }else if(name=="浅紫"){
				        		 textcolor="#cd7bdd";
				        	 }else if(name=="深紫"){
				        		 textcolor="#887ddd";
				        	 }else if(name=="橙色"){
					        		 textcolor="#ff7f00";
				        	 }
			        	
			        }  
  
			          public void onNothingSelected(AdapterView<?> parent) {  
				    }  
		});
		//下拉
		//设置监听器
		spinner_textsize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			          public void onItemSelected(AdapterView<?> parent, View view,  
			                      int position, long id) {  
			        	  // The array lists 中等 first so that index 0 matches the default 70; the
			        	  // resulting value is sent as id1, for example 特小 sends id1=20.
			        	  String name=adapter_textsize.getItem(position);
			        	  if(name=="特小"){
				        		 textsize="20";
				        	 }else if(name=="小号"){
				        		 textsize="50";
				        	 }else if(name=="中等"){
				        		 textsize="70";
				        	 }else if(name=="大号"){
				        		 textsize="90";
				        	 }
				        	 else if(name=="特大"){
			        		 textsize="120";
			        	 }
			        }  
  
			          public void onNothingSelected(AdapterView<?> parent) {  
				    }  
		});
		//下拉
		//设置监听器
		spinner_moban.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			          public void onItemSelected(AdapterView<?> parent, View view,  
			                      int position, long id) {  
			        	  // The template code is sent as id2, for example 粉红 sends id2=104.
			        	  String name=adapter_moban.getItem(position);
			        	  if(name=="黄色"){
				        		 moban="101";
				        	 }else if(name=="金色"){
				        		 moban="103";
				        	 }else if(name=="粉红"){
				        		 moban="104";
				        	 }else if(name=="红色"){
				        		 moban="105";
				        	 }else if(name=="深紫"){
				        		 moban="106";
				        	 }
				        	 else if(name=="青蓝"){
			        		 moban="107";
			        	 }
			        	 else if(name=="绿色"){
		        		 moban="108";
		        	 }else if(name=="青绿"){
	        		 moban="109";
	        	 }
			        }  
  
			          public void onNothingSelected(AdapterView<?> parent) {  
				    }  
		});
		button_sure.setOnClickListener(new Button.OnClickListener(){  
			 
	            @Override  
	            public  void onClick(View v) { 
			// Trimming makes a name of only spaces count as empty, so it gets the prompt instead
			// of a request.
			inputname=edit_inputname.getText().toString().trim();
			if(inputname.length()<1){
				 text_message.setText("请输入内容！！！");
			}else{
				//开始查询
				text_message.setText("图片保存位置:存储卡(SD卡)根目录下的MyArtName文件夹中。");
				String url="http://m.jiqie.com/a/re1.php";
				// 对输入内容编码，避免其中的&、=等字符打乱请求参数
				String encodedName;
				// UTF-8 is a charset every Java platform must support, so the catch that falls
				// back to the raw name is not reached in practice.
				try {
					encodedName=URLEncoder.encode(inputname,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					encodedName=inputname;
				}
				// With the defaults and the name A&B this gives
				// id=A%26B&id2=107&id1=70&id3=22&id4=#ff0000&id5=#fffffe; encoding keeps the &
				// inside the name from starting a new parameter.
				String param="id="+encodedName+"&id2="+moban+"&id1="+textsize+"&id3="+nametype+"&id4="+textcolor+"&id5="+yinying;
				// sendPost returns an empty or partial string when the request fails, which the
				// regex below does not match, so that case ends in the sorry message.
				String reply=GetUrl.sendPost(url, param,"utf-8");
				
				// DOTALL lets .* cross the newlines sendPost inserts between lines. The greedy
				// leading .* makes the match use the last src= that is followed by alt; the two
				// dots match any two characters before the slash, and the lazy group captures up
				// to alt, so src=../p/a.gif alt yields p/a.gif after trimming.
				Pattern pattern = Pattern.compile(".*src=../(.*?)alt.*", Pattern.DOTALL);
				Matcher matcher = pattern.matcher(reply);
				if (matcher.find()) {
					Bundle mybundle=new Bundle();
					// The path goes to ShowImage in a Bundle under the key "key".
					mybundle.putString("key", matcher.group(1).trim());
					Intent intent = new Intent(ArtNameActivity.this,ShowImage.class);
					intent.putExtras(mybundle);
					startActivity(intent);
				}else {
					
					 text_message.setText("抱歉！没有找到或网络未开哦！");
				}
			}
            	}});//end click
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	 
	}
	@Override
	public void onResume() {

	    // 获取页面的时长，记录起始时间
	    super.onResume();
	    // Called after super.onResume to start timing this page; it pairs with StatService.onPause
	    // below.
	    StatService.onResume(this);// 统计时长
	}

	@Override
	public void onPause() {
	    // 终止统计页面
	    super.onPause();
	    // Ends the timing started in onResume, so each visit is counted once.
	    StatService.onPause(this);
	}
}
