package com.ibm.teamz.build.binder.jni;

/**
 * Loads its library the same way as MetadataUtils, choosing between "BinderAPIExec" and
 * "BinderAPIExec64".
 */
public class BinderInfo {
    
    /**
     * Name of shared library. 
     */
    private static final String SHARED_LIBRARY = "BinderAPIExec";
    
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
        loadNativeLibrary();
    }

    private static void loadNativeLibrary() {
        // load shared library on z/OS only, exit if this fails.
        if ( Z_OS.equals(System.getProperty(OS_NAME)) ) {
            String bitmode = System.getProperty(VM_BITMODE);

            // A missing bitmode property, or any value other than "64", selects the name without
            // the suffix.
            String sharedLibrary = (BITMODE_64.equals(bitmode)) ? SHARED_LIBRARY_64 : SHARED_LIBRARY;

            try {
                System.loadLibrary(sharedLibrary);
            } 
            catch (Exception | UnsatisfiedLinkError e) {
                System.out.println("ERROR: Unable to load " + sharedLibrary);
                e.printStackTrace();
                System.exit(ERR_REC);
            }
        }
    }

    /**
     * An instance method, so it needs a BinderInfo object. "byte module[]" declares the same type
     * as "byte[] module". Off z/OS the library is never loaded, so a call throws
     * UnsatisfiedLinkError.
     */
    public native byte[] getBinderInfo(byte module[], byte options[], byte subHeader[]);

}
