package com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses;

/**
 * This enumerates the current possible sync server environments that are to be used.
 *
 */
public enum SirvaEnvironment {

    /**
     * Development URL.  To be used to connect to the DEV server.
     *
     */
    DEV("http://dev.sync-service.example:8082"),

    /**
     * QA URL.  This points to the current QA environment.
     *
     */
    QA("https://qa.sync-service.example/aisync"),

    /**
     * PROD URL.  This points to the current PROD environment.
     *
     */
    PROD("https://prod.sync-service.example/aisync");

    /**
     * The URL of the environment.
     *
     */
    private String environmentURL;

    /**
     * The enumerator declaration for the environment.
     *
     * @param environmentURL The URL to the correct server.
     */
    SirvaEnvironment(String environmentURL) {
        this.environmentURL = environmentURL;
    }

    /**
     * Gets the correct URL that is to be used to connect to the correct enviroment.
     *
     * @return the current correct environment URL.
     */
    public String getSirvaSyncUrl() {
        return this.environmentURL;
    }

}
