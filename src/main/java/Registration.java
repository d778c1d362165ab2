/*
 * Tracks licensing state through the tester_keys table. Row id 1 holds an encrypted trial-expiry
 * timestamp, and rows with higher ids hold encrypted per-instrument keys. init turns the remaining
 * trial time, and any unexpired permanent key, into a colour status. load caches the decoded keys
 * for validate, which relies on trialExpiration from init and keyList from load both being set.
 * add stores a key, replacing an existing one for the same model and serial.
 */
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Registration {
	
	final static int REGISTRATION_GREEN = 0;
	final static int REGISTRATION_YELLOW = 1;
	final static int REGISTRATION_ORANGE = 2;
	final static int REGISTRATION_RED = 3;
	
	/**
	 * All limits are in seconds, to compare with the "now" values computed as milliseconds divided
	 * by 1000.
	 */
	final static long REGISTRATION_YELLOW_LIMIT = 2 * 7 * 24 * 3600; // 2 weeks
	final static long REGISTRATION_TRIAL_LIMIT = (45 * 24 * 3600); // 45 days
	final static long REGISTRATION_NO_LIMIT = 4102387200L;

	/**
	 * A decoded permanent key. decode sets its status to green if it is unexpired and red
	 * otherwise.
	 */
	static class InstrumentKey {
		String model;
		String serial_number;
		long expiration_time;
		int status;

		public InstrumentKey(){
			model = "";
			serial_number = "";
			expiration_time = 0L;
		}
	}

	static String SecretKey = "SECRET_KEY_PLACEHOLDER";
	private static long trialExpiration;
    private static int registrationStatus;
    private static ArrayList<InstrumentKey> keyList;

    private static SecretKeySpec secretKey;

    /**
     * The SHA-1 digest of the UTF-8 secret is 20 bytes; its first 16 become an AES-128 key. The
     * key is kept in the shared static secretKey, which encrypt and decrypt reset on every call.
     */
    private static void setKey(String myKey) {
        MessageDigest sha = null;
        try {
            byte[] key = myKey.getBytes("UTF-8");
            sha = MessageDigest.getInstance("SHA-1");
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16);
            secretKey = new SecretKeySpec(key, "AES");
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Base64 text of the ciphertext. It prints the error and returns null on any failure.
     */
    public static String encrypt(String strToEncrypt, String secret) {
        try {
            setKey(secret);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));
        } catch (Exception e) {
            System.out.println("Error while encrypting: " + e.toString());
        }
        return null;
    }

    private static String decrypt(String strToDecrypt, String secret) {
        try {
            setKey(secret);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)));
        } catch (Exception e) {
            System.out.println("Error while decrypting: " + e.toString());
        }
        return null;
    }

	/**
	 * The decrypted text is read as marker, model, serial and expiry seconds, split on commas. A
	 * failed decrypt or a different marker returns null. An expiry equal to now counts as red.
	 */
	public static InstrumentKey decode(String key){
		InstrumentKey info = null;
    	long now = System.currentTimeMillis() / 1000;
    	
    	String dec = decrypt(key, SecretKey);
		if (dec != null) {
    		String f[] = dec.split(",");
    	
	    	if(f[0].equals("QT Insite")){
	    		info = new InstrumentKey();
	    		info.model = f[1];
	    		info.serial_number = f[2];
	    		info.expiration_time = Long.parseLong(f[3], 10);
	    		if (info.expiration_time > now)
	    			info.status = REGISTRATION_GREEN;
	    		else
	    			info.status = REGISTRATION_RED;
	    	} 
		}
		
		return info;
	}	
	
	public static void init(){
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		long now = System.currentTimeMillis()/1000;

        // Defaults to yellow, so the status stays yellow if the database cannot be opened.
        registrationStatus = REGISTRATION_YELLOW;

		if(sql.open() != 0)
			return;

		String row[] = sql.queryRow("select ikey from tester_keys where id = 1");

		if (row != null && row.length > 0) {
            String expiration = decrypt(row[0], SecretKey);
            
			// A fixed marker in row 1 means the trial has not started yet. The trial is then set
			// to 45 days from now and written back encrypted.
			if (expiration.equals("0123a7654")) {
                /* First time thru here ... */
                trialExpiration = now + REGISTRATION_TRIAL_LIMIT;
                String enc = encrypt(String.valueOf(trialExpiration), SecretKey);
                sql.execute("update tester_keys set ikey='" + enc + "' where id=1");
            } else {
                trialExpiration = Long.parseLong(expiration, 10);
            }
		}

        // Time left in the trial period?
		if (trialExpiration > now) {
			// Example: 10 days left is under the two-week limit, so orange; 30 days left stays
			// yellow; with no time left, red. If no row 1 was found, trialExpiration keeps its
			// earlier value.
			if ((trialExpiration - now) < REGISTRATION_YELLOW_LIMIT) {
                registrationStatus = REGISTRATION_ORANGE;
            } else {
                if ((trialExpiration - now) < REGISTRATION_TRIAL_LIMIT) {
                    registrationStatus = REGISTRATION_YELLOW;
                }
            }
		} else {
            registrationStatus = REGISTRATION_RED;
        }

		// Check for permanent keys
		if (registrationStatus >= REGISTRATION_ORANGE) {
			String keys[] = sql.queryColumn("select ikey from tester_keys where id > 1");
			
			for (String k : keys) {
	    		InstrumentKey key = decode(k);
	    		
	    		if (key != null) {
	    			if (key.expiration_time > now) {
	    	        	registrationStatus = REGISTRATION_GREEN;
	    				break;
	    			}
	    		}
			}
		}
        
		sql.close();
	}
	
	public static int status(){
		return registrationStatus;
	}
	
    public static void load(){
    	// Rebuilds keyList from every row with id above 1, skipping keys that do not decode.
    	keyList = new ArrayList<>();

		AnySql sql = new AnySql(UserSettings.sql_hostname);
		String keys[] = sql.queryColumn("select ikey from tester_keys where id > 1");
		
		for (String k : keys) {
    		InstrumentKey key = decode(k);
    		
    		if (key != null) {
    			keyList.add(key);
    		}
		}
    }
    
    public static ArrayList<InstrumentKey> fetch() {
    	return keyList;
    }
    
    public static boolean validate(String model, String serial_number){
    	boolean v = false;;
    	long now = System.currentTimeMillis()/1000;

    	// While the trial runs, every instrument is valid. After it ends, a key matches when its
    	// model and serial each equal the given value or are "*", and it has not expired.
    	if (trialExpiration <= now) {
    		Iterator<InstrumentKey> i = keyList.iterator();
    		while (i.hasNext()) {
    			InstrumentKey k = (InstrumentKey) i.next();
    			if ((k.model.equals(model) || k.model.equals("*")) &&
    				(k.serial_number.equals(serial_number) || k.serial_number.equals("*"))) {
    				if (k.expiration_time > now) {
    					v = true;
    					break;
    				}
    			}
    		}
    	} else {
    		v = true;
    	}
    
    	return v;
    }
    
    public static void add(String key, String mod, String sn){
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		// Escape quotes so the key cannot break out of the SQL literal
		String safeKey = key.replace("'", "''");

		String keys[] = sql.queryColumn("select ikey from tester_keys where id > 1");
		// The counter starts at 2 and advances once per returned key; it is used as the id of the
		// row to update when a decoded key has the same model and serial.
		int row = 2;
		for (String k : keys) {
    		InstrumentKey ki = decode(k);
    		
    		if (ki != null && ki.model.equals(mod) && ki.serial_number.equals(sn)) {
    			sql.execute("update tester_keys set ikey='" + safeKey + "' where id='" + row + "'");
    			return;
    		}
    		row++;
		}
		
		// With no matching key, the escaped key is inserted as a new row.
		sql.execute("insert into tester_keys (ikey) values ('" + safeKey + "')");
    }    
}
