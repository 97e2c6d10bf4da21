/*
 * Validates and normalizes a data set name, member name, metadata id and text, then passes them to
 * native methods that add, replace, remove or read one metadata entry in a member, or list its
 * text class ids. Each public wrapper runs its check methods left to right as Java evaluates
 * arguments, so the first invalid argument decides which exception is thrown and no native call is
 * made. The static initializer must load the native library before any native method runs; off
 * z/OS nothing is loaded, so native calls end in UnsatisfiedLinkError.
 */
package com.hcl.metadata;

import java.util.Objects;

/**
 * Class for generating and updating metadata in PDS/PDSE member.
 */
public class MetadataUtils {
   
    /**
     * Name of shared library. 
     */
    private static final String SHARED_LIBRARY = "MetadataUtils";
    
    /**
     * Name of shared library if 64-bit.
     */
    private static final String SHARED_LIBRARY_64 = SHARED_LIBRARY + "64";
    
    /**
     * Java -D property name which specifies the architecture bit mode.
     */
    private static final String VM_BITMODE = "com.ibm.vm.bitmode";
    
    /**
     * Value constant for VM_BITMODE for 64-bit JREs.
     */
    private static final String BITMODE_64 = "64";
    
    /**
     * Expected OS name property in a IBM z/OS JRE.
     */
    private static final String Z_OS = "z/OS";
    
    /**
     * Name of Java property for operating system name.
     */
    private static final String OS_NAME = "os.name";
    
    /**
     * Exit code to use for failure to find a shared library.
     */
    private static final int ERR_REC = 8;
    
    /**
     * Detect operating system and load required shared library.
     */
    static {
        // Runs once, when the class is first initialized, so every public method below can rely on
        // the library already being loaded on z/OS.
        loadNativeLibrary();
    }

    private static void loadNativeLibrary() {
        // load shared library on z/OS only, exit if this fails.
        if ( Z_OS.equals(System.getProperty(OS_NAME)) ) {
            String bitmode = System.getProperty(VM_BITMODE);
            // A bit mode of "64" selects MetadataUtils64; any other value, or an absent property,
            // selects MetadataUtils.
            String sharedLibrary = (BITMODE_64.equals(bitmode)) ? SHARED_LIBRARY_64 : SHARED_LIBRARY;

            try {
                // The library name is mapped to the platform file name and searched for on
                // java.library.path.
                System.loadLibrary(sharedLibrary);
            } 
            catch (Exception | UnsatisfiedLinkError e) {
                // Failure ends the whole JVM with exit code 8 during class initialization, so
                // callers get no exception they could catch.
                System.out.println("ERROR: Unable to load " + sharedLibrary);
                e.printStackTrace();
                System.exit(ERR_REC);
            }
        }
    }

    /**
     * The native methods receive values already checked and uppercased by the check methods below,
     * except textToAdd, which passes through unchanged.
     */
    private static native boolean addMetadataImpl(String fullyQualifiedDSN, String memberName, String metadataId, String textToAdd, boolean debug) throws Exception;

    private static native boolean replaceMetadataImpl(String fullyQualifiedDSN, String memberName, String metadataId, String textToAdd, boolean debug)
            throws Exception;

    private static native boolean removeMetadataImpl(String fullyQualifiedDSN, String memberName, String metadataId, boolean debug) throws Exception;
    
    private static native String getMetadataImpl(String fullyQualifiedDSN, String memberName, String metadataId, boolean debug) throws Exception;

    private static native String getTextClassIDsImpl(String fullyQualifiedDSN, String memberName, boolean debug) throws Exception;    
    
    public static native boolean logToStderr();

    public static native boolean logToStdout();
    
    /**
     * Length is checked on the input as given, before uppercasing: "my.lib" (6 characters) passes
     * and comes back as "MY.LIB", while a 45-character name is rejected.
     */
    private static String checkDSN(String fullyQualifiedDSN) {
    	Objects.requireNonNull(fullyQualifiedDSN, "Please specify a non-null fullyQualifiedDSN.");
    	
    	final int minDsnLength = 3;
    	final int maxDsnLength = 44;
    	if ( fullyQualifiedDSN.length() < minDsnLength || fullyQualifiedDSN.length() > maxDsnLength  ) 
    		throw new IllegalArgumentException("Please specify a fullyQualifiedDSN of length " + minDsnLength + " to " + maxDsnLength + " characters.");
    	
    	fullyQualifiedDSN = fullyQualifiedDSN.toUpperCase(); // convert to uppercase
    	
    	// Quotes are checked only after the length check, so a too-long quoted name reports the
    	// length error.
    	if ( fullyQualifiedDSN.contains("'") || fullyQualifiedDSN.contains("\"") )
    		throw new IllegalArgumentException("Please specify a fullyQualifiedDSN without quotes or apostrophes.");
    	
    	return fullyQualifiedDSN;
    }
    
    /**
     * Unlike the other checks, this one uppercases before measuring length and applies no
     * character rule, so "member1" becomes "MEMBER1" and passes, while "" or a 9-character name
     * fails.
     */
    private static String checkMember(String memberName) {
    	Objects.requireNonNull(memberName, "Please specify a non-null memberName.");
    	
    	final int minMemberLength = 1;
    	final int maxMemberLength = 8;
    	memberName = memberName.toUpperCase(); // convert to uppercase
    	if ( memberName.length() < minMemberLength || memberName.length() > maxMemberLength  ) 
    		throw new IllegalArgumentException("Please specify a memberName of length " + minMemberLength + " to " + maxMemberLength + " characters.");

    	return memberName;
    }

    public static String checkMetadataId(String metadataId) {
    	Objects.requireNonNull(metadataId, "Please specify a non-null metadataId.");
    	
    	final int minMetadataIdLength = 1;
    	final int maxMetadataIdLength = 16;
    	if ( metadataId.length() < minMetadataIdLength || metadataId.length() > maxMetadataIdLength  ) 
    		throw new IllegalArgumentException("Please specify a metadataId of length " + minMetadataIdLength + " to " + maxMetadataIdLength + " characters.");

    	// Uppercasing happens before the pattern test, so lowercase input is accepted: "ab_1"
    	// becomes "AB_1" and passes, but "my-id" fails on the hyphen.
    	metadataId = metadataId.toUpperCase(); // convert to uppercase
    	
    	if ( ! metadataId.matches("[A-Z0-9\\_]{"+minMetadataIdLength+","+maxMetadataIdLength+"}") ) {
    		throw new IllegalArgumentException("Please specify a metadataId consisting of A-Z 0-9 or underscore.");
    	}
    	
    	// Runs on the uppercased value, so "a_1" becomes "A_1" and is rejected for its
    	// letter-underscore prefix, while "1_A" or "AB_1" pass.
    	if ( metadataId.matches("[a-zA-Z]_.*") )
    		throw new IllegalArgumentException("Please specify a metadataId not starting with '<letter>_' as those are reserved by IBM for internal use.");
    	
    	return metadataId;
    }
    
    /**
     * Text is only bounded, never uppercased; length counts Java chars, so an empty string fails
     * and one of exactly 1048576 chars passes.
     */
    private static String checkTextToAdd(String textToAdd) {
    	Objects.requireNonNull(textToAdd, "Please specify a non-null textToAdd.");

    	if ( textToAdd.isEmpty() ) 
    		throw new IllegalArgumentException("Please specify a non-empty textToAdd.");

    	final int maxTextLength = 1048576;
    	if ( textToAdd.length() > maxTextLength )
    		throw new IllegalArgumentException("Please specify a textToAdd upto " + maxTextLength + " characters. (specified value length was " + textToAdd.length() + ").");
    	
    	return textToAdd;
    }
    
    /**
     * Argument order matters for errors: a bad data set name is reported even if the member name
     * is also bad; the boolean result comes from the native call.
     */
    public static boolean addMetadata(String fullyQualifiedDSN, String memberName, String metadataId, String textToAdd, boolean debugMode) throws Exception {
    	return addMetadataImpl(checkDSN(fullyQualifiedDSN), checkMember(memberName), checkMetadataId(metadataId), checkTextToAdd(textToAdd), debugMode);
    }

    public static boolean replaceMetadata(String fullyQualifiedDSN, String memberName, String metadataId, String textToAdd, boolean debugMode) throws Exception {
    	return replaceMetadataImpl(checkDSN(fullyQualifiedDSN), checkMember(memberName), checkMetadataId(metadataId), checkTextToAdd(textToAdd), debugMode);
    }

    /**
     * Needs no text, so only the name, member and id are checked.
     */
    public static boolean removeMetadata(String fullyQualifiedDSN, String memberName, String metadataId, boolean debugMode) throws Exception { 
    	return removeMetadataImpl(checkDSN(fullyQualifiedDSN), checkMember(memberName), checkMetadataId(metadataId), debugMode);
    }

    public static String getMetadata(String fullyQualifiedDSN, String memberName, String metadataId, boolean debugMode) throws Exception { 
    	return getMetadataImpl(checkDSN(fullyQualifiedDSN), checkMember(memberName), checkMetadataId(metadataId), debugMode);
    }

    /**
     * Takes no metadata id, so only the data set and member checks apply before the native call.
     */
    public static String getTextClassIDs(String fullyQualifiedDSN, String memberName, boolean debugMode) throws Exception { 
    	return getTextClassIDsImpl(checkDSN(fullyQualifiedDSN), checkMember(memberName), debugMode);
    }

}
