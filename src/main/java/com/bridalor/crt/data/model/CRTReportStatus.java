package com.bridalor.crt.data.model;

/** 
Completion status of a CRT report.

kCRTStarted: the report has been started but not completed.
kCRTComplete: the report is done but not yet submitted.
kCRTUploaded: the report has been submitted.
*/

public class CRTReportStatus {

	/**
	 * Ids 1–3 follow declaration order. getReportStatus and getReportStatusValue must stay inverse
	 * so stored values round-trip.
	 */
	public enum ReportStatus {

		kCRTStarted,
		kCRTComplete,
		kCRTUploaded;

		/**
		 * A null argument throws, since switching on a null enum does.
		 */
		public static String getReportStatusString(ReportStatus reportStatus){
			switch(reportStatus){
				case kCRTStarted:
					return "Incomplete";
				case kCRTComplete:
					return "Done (Not Submitted)";
				case kCRTUploaded:
					return "Submitted";
				default:
					return "Incomplete";
			}
		}

        /**
         * Any id outside 1–3 returns null.
         */
        public static ReportStatus getReportStatus(int id){
            switch(id){
                case 1:
                    return kCRTStarted;
                case 2:
                    return kCRTComplete;
                case 3:
                    return kCRTUploaded;
                default:
                    return null;
            }
        }

        /**
         * A null argument throws, so callers must check getReportStatus's null first.
         */
        public static int getReportStatusValue(ReportStatus reportStatus){
            switch(reportStatus){
                case kCRTStarted:
                    return 1;
                case kCRTComplete:
                    return 2;
                case kCRTUploaded:
                    return 3;
                default:
                    return -1;
            }
        }
	}

}
