import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.swt.widgets.Label;

public class SiTools {

	static double safeParse(String user_string) {
		double r=0;
		// ensures parsing does not throw an exception if an invalid string is given by the user
		try {
			// Null input also lands in the catch, so both null and unparsable text give 0.
			r=Double.parseDouble(user_string);
		}catch(Exception e) {}
		return r;
	}
	
	static String prefix(double value) {
		String p="";
		// Returns the metric prefix to be used for a given value
		double a=value;
		if (a<0) a=0-value;

		if (a==0) {
			p=""; // Special case for zero
		}else if (a<1e-9) {
			p="p";
		}else if (a<1e-6) {
			p="n";
		}else if (a<1e-3) {
			p="u";
		}else if (a<1) {
			p="m";
		}else if (a>=1e9) {
			p="G";
		}else if (a>=1e6) {
			p="M";
		}else if (a>=1500) {
			p="k";
		}
		return p;
	}

	static String prefix(float value) {
		return prefix((double) value);
	}
	
	static String toString(double value, String units) {
		String p="";
		String s="";
		double a=value;
			
		if (a<0) {
			a=0-value;
			s="-";
		}
			
		if (a==0) {
			p=""; // Special case for zero
		}else if (a<1e-9) {
			p="p";
			a=a*1e12;
		}else if (a<1e-6) {
			p="n";
			a=a*1e9;
		}else if (a<1e-3) {
			p="u";
			a=a*1e6;
		}else if (a<1) {
			p="m";
			a=a*1e3;
		}else if (a>=1e9) {
			p="G";
			a=a/1e9;
		}else if (a>=1e6) {
			p="M";
			a=a/1e6;	
		}else if (a>=1500) {
			p="k";
			a=a/1e3;
		}
			
		// Example: -0.0047 with "F" gives "-4.700mF". With empty units the scaled number is
		// returned without its prefix.
		DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		if (units.isEmpty()) {
			return s+df.format(a);
		}else {
			return s+df.format(a)+p+units;	
		}
	}
	
	static String toString(double value) {
		return toString(value,"");
	}
	
	static String toString(String value, String units) {
		return toString(safeParse(value),units);
	}
	
	static double toReal(String si_value, String suffix) {
		double v=safeParse(si_value);
		
		if (suffix.isEmpty()) {return v;}
		
		// Only the first character counts, so "kΩ" scales by 1e3: "4.7" gives 4700. An unknown
		// first character, such as "V", leaves the value unscaled.
		String m = suffix.substring(0, 1);
	    switch(m) {
	    case "n":
	        v = v*1e-9;
	        break;
	    case "u":
	        v = v*1e-6;
	        break;
	    case "m":
	        v = v*1e-3;
	        break;
	    case "k":
	        v = v*1e3;
	        break;
	    case "M":
	        v = v*1e6;
	        break;
	    case "p":
	        v = v*1e-12;
	        break;
	    case "G":
	        v = v*1e9;
	        break;
	    }
	    return v;
	}
	
	/**
	 * Treats the first character as the prefix, so the label text must not be empty or substring
	 * throws. Cycles m→u→n→p→bare unit→m, and k→M→G→k; a bare Ω steps up to kΩ and never returns
	 * to Ω.
	 */
	static void shiftPrefix(Label p) {
	    // shift down the prefix of the value in the label, e.g. change milli to micro
	    String x = p.getText().substring(0, 1);
	    if (x.equals("m")) { // 1e-3
	    	p.setText("u"+p.getText().substring(1));
	    }else if (x.equals("u")) { // 1e-6
	    	p.setText("n"+p.getText().substring(1));
	    }else if (x.equals("n")) { // 1e-9
	    	p.setText("p"+p.getText().substring(1));
	    }else if (x.equals("p")) { // 1e-12
	    	p.setText(p.getText().substring(1));
	    }else if (x.equals("k")) { //1e3
	    	p.setText("M"+p.getText().substring(1));
	    }else if (x.equals("M")) { // 1e6
	    	p.setText("G"+p.getText().substring(1));
	    }else if (x.equals("G")) {
	    	p.setText("k"+p.getText().substring(1));
	    }else if (x.equals("A")) {
	    	p.setText("mA");
	    }else if (x.equals("V")) {
	    	p.setText("mV");
	    }else if (x.equals("\u2126")) {
	    	p.setText("k\u2126");
	    }else if (x.equals("D")) {
	    	p.setText("mD");
	    }else if (x.equals("F")) {
	    	p.setText("mF");
	    }
	}
	
	/**
	 * Unlike the one-argument version, p wraps to k instead of dropping the prefix. With ohms_low
	 * the ohm cycle is kΩ→Ω→mΩ→uΩ→nΩ→pΩ→kΩ; without it, Ω→kΩ→MΩ→GΩ→kΩ.
	 */
	static void shiftPrefix(Label p, boolean ohms_low) {
		// shift down the prefix of the value in the label, e.g. change milli to micro
		// for k\u2126, some options are different to ordinary SI prefixes
		String x = p.getText().substring(0, 1);
		if (x.equals("m")) { // 1e-3
			p.setText("u"+p.getText().substring(1));
		}else if (x.equals("u")) { // 1e-6
			p.setText("n"+p.getText().substring(1));
		}else if (x.equals("n")) { // 1e-9
			p.setText("p"+p.getText().substring(1));
		}else if (x.equals("p")) { // 1e-12
			p.setText("k"+p.getText().substring(1));
		}else if (x.equals("k") && ohms_low==false) { //1e3
			p.setText("M"+p.getText().substring(1));
		}else if (x.equals("k")&&ohms_low) { // 1e3 ohms
			p.setText(p.getText().substring(1));
		}else if (x.equals("M")) { // 1e6
			p.setText("G"+p.getText().substring(1));
		}else if (x.equals("G")) {
			p.setText("k"+p.getText().substring(1));
		}else if (x.equals("A")) {
			p.setText("mA");
		}else if (x.equals("V")) {
			p.setText("mV");
		}else if (x.equals("\u2126")&&ohms_low==false) {
			p.setText("k\u2126");
		}else if (x.equals("\u2126")&&ohms_low) { 
			p.setText("m\u2126");
		}else if (x.equals("D")) {
			p.setText("mD");
		}else if (x.equals("F")) {
			p.setText("mF");
		}
	}
}
