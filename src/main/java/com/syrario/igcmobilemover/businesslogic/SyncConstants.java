/*
 * Holds the string names used to build SOAP calls: two service namespaces and the web method
 * names. Callers pair a namespace with a method name both for the request element and for the
 * action string, as in NAMESPACE + "/" + METHOD_UPLOADSURVEY.
 */
package com.syrario.igcmobilemover.businesslogic;

public class SyncConstants {
    /**
     * uploadSurvey uses this in place of NAMESPACE when its isAtlas flag is true.
     */
    public final static String ATLAS_NAMESPACE = "AtlasSurveySync";
    public final static String NAMESPACE = "IGCWebSync";
    public final static String METHOD_VOCHECKLIST = "VOCheckList";
    public final static String METHOD_SURVEYPARAMS = "SurveyParams";
    public final static String METHOD_LEADSOURCES = "LeadSources";
    public final static String METHOD_DISCOUNTPROGRAMS = "DiscountPrograms";
    public final static String METHOD_VANLINEAGENTS = "VanLineAgents";
    public final static String METHOD_LOCALTRANS = "LocalTrans";
    public final static String METHOD_LOCALVALOPTIONS = "LocalValOptions";
    public final static String METHOD_LOCALATC = "LocalATC";
    public final static String METHOD_CANCELEDSURVEYS = "CanceledSurveys";
    public final static String METHOD_UPLOADSURVEY = "UploadSurvey";
    public final static String METHOD_DOWNLOADSURVEY = "DownloadSurvey";
    public final static String METHOD_DOEFUEL = "DOEFuel";
    public final static String METHOD_FUELSURCHARGE = "FuelSurcharge";
    public final static String METHOD_SENTTOHANDHELD = "SetSentToHandheld";
    public final static String METHOD_UPLOADIMAGEINFORMATION = "UploadImageInformation";
    public final static String METHOD_DELETEQUEUEENTRY = "DeleteQueueEntry";
}
