/*
 * Holds the names of SQLite tables and columns as string constants, with one nested abstract class
 * per table, so code that builds SQL can refer to a column by a constant instead of repeating a
 * literal. Each nested class implements BaseColumns, so it also inherits the standard _ID and
 * _COUNT names, "_id" and "_count". Nothing here opens a database or runs a query. The classes
 * hold no state and need no call order. The String constants are compile-time constants, so Java
 * copies their values into the code that uses them, and a changed value takes effect only in code
 * that is recompiled.
 */
package com.lansaria.clearthreadjob.dbhelper;

import android.provider.BaseColumns;

/**
 * Database Helper class, this class defines the data structure of SQLite database
 **/
@SuppressWarnings("all")
public class JobDBContract {
    /**
     * Package-private and empty, so only code in the dbhelper package can create an instance;
     * every useful member is static, so no instance is ever needed.
     */
    JobDBContract() {

    }

    /**
     * Table user. The values are the literal SQL names, and COLUMN_USER_ID maps to username here,
     * not to the userid column used by most other tables in this contract.
     */
    public static abstract class JobUser implements BaseColumns {
        public static final String TABLE_NAME = "user";
        public static final String COLUMN_TOKEN = "token";
        public static final String COLUMN_USER_ID = "username";
        public static final String COLUMN_USER_PASSWORD = "password";
        public static final String COLUMN_ROLE_NAME = "rolename";
        /**
         * Unlike the rest of this class, this is an int set to 0 rather than a name string, so it
         * cannot stand in for a column name in SQL text.
         */
        public static final int COLUMN_SUCCESS = 0;
    }

    /**
     * Table jobtemplate. Its two last-updated columns have the same names as the matching
     * constants in Project, so a query joining the two tables has to qualify them with the table
     * name.
     */
    public static abstract class JobTemplate implements  BaseColumns {

        public  static final  String TABLE_NAME = "jobtemplate";
        public static final String COLUMN_JOB_ID = "jobid";
        public static final String COLUMN_IS_ACTIVE = "isactive";
        public  static  final  String COLUMN_JOB_NAME = "jobname";
        public static final String COLUMN_IS_SIGNATURE_REQUIRED = "issignaturerequired";
        public static final String COLUMN_USER_ID = "userid";

        public static final String COLUMN_TEMPLATE_LAST_UPDATED_ON = "templatelastupdatedon";
        public static final String COLUMN_PROJECT_LAST_UPDATED_ON = "projectlastupdatedon";
        /**
         * The constant's name and its value differ; the stored column is named shared.
         */
        public static final String COLUMN_INSTANCE_IS_SHARED = "shared";
    }

    /**
     * Stored in a table named approvedTemplates rather than project, so SQL must take the name
     * from TABLE_NAME and not from the class name.
     */
    public static abstract class Project implements BaseColumns {

        public  static  final  String TABLE_NAME="approvedTemplates";
        public  static  final String COLUMN_JOB_NAME = "jobname";
        public  static  final String COLUMN_PROGRAM_NAME = "programname";
        public  static  final String COLUMN_CUSTOMER_NAME = "customername";
        public  static  final String COLUMN_IS_CLIENT_UPDATE_REQUIRED = "isclientupdaterequired";
        public  static  final String COLUMN_PROJECT_MANAGER_NUMBER = "projectmanagernumber";
        public  static  final String COLUMN_PROJECT_ID = "projectid";
        public  static  final String COLUMN_TEMPLATE_ID = "templateid";
        public static final String COLUMN_USER_ID = "userid";
        public static final String COLUMN_TEMPLATE_LAST_UPDATED_ON = "templatelastupdatedon";
        public static final String COLUMN_PROJECT_LAST_UPDATED_ON = "projectlastupdatedon";
    }

    /**
     * Table manifest. Its user column is username, matching JobUser rather than the userid used by
     * most tables, so a join with those tables compares differently named columns.
     */
    public static abstract class JobManifest implements BaseColumns {
        public static final String TABLE_NAME = "manifest";
        public static final String COLUMN_USER_NAME ="username";
        public static final String COLUMN_HELP_DESK_NUMBER ="helpdesknumber";
        public static final String COLUMN_HELP_DESK_EMAIL ="helpdeskemail";
        public static final String COLUMN_IS_UPDATE_REQUIRED ="updaterequired" ;
        public static final String COLUMN_APP_URL ="appurl";
        /**
         * The constant's name and its value differ; the column itself is named version.
         */
        public static final String COLUMN_APP_VERSION ="version";
        public static final String COLUMN_REPORT_INTERVAL ="reportinterval";
        public static final String COLUMN_AET_EXPIRATION_DATE ="aetexpirationdate";
    }

    /**
     * Table projectlocation. Its project column is locationprojectid, not projectid, so it cannot
     * collide with the projectid columns in Project and JobInstance when these tables are joined.
     */
    public static abstract class ProjectLocation implements BaseColumns {
        public static final String TABLE_NAME ="projectlocation";
        /**
         * Written in mixed case. SQLite matches identifiers without regard to case, so SQL that
         * spells it locationid still reaches this column.
         */
        public static final String COLUMN_LOCATION_ID ="locationId";
        public static final String COLUMN_JOB_ID ="jobid";
        public static final String COLUMN_NAME ="name";
        public static final String COLUMN_ADDRESS ="address";
        public static final String COLUMN_CITY ="city";
        public static final String COLUMN_STATE ="state";
        public static final String COLUMN_ZIP ="zip";
        public static final String COLUMN_LOCATION_DESCRIPTION ="locationdescription";
        public static final String COLUMN_STORE_NUMBER ="storenumber";
        public static final String COLUMN_IS_BILLABLE ="isbillable";
        public static final String COLUMN_CREATED_ON ="createdon";
        public static final String COLUMN_LOCATION_LAST_UPDATED_ON ="locationlastupdatedon";
        public static final String COLUMN_PROJECT_ID ="locationprojectid";
        public static final String COLUMN_USER_ID = "userid";
        public static final String COLUMN_GEOLOCATION = "latlong";

    }

    /**
     * Table task. COLUMN_Q_ID holds taskid, the same name as Document.COLUMN_DOCUMENT_TASK_ID and
     * Answer.COLUMN_TASK_ID, so an equality join on taskid between these tables needs
     * table-qualified names.
     */
    public static abstract class Task implements BaseColumns {

        public static final String TABLE_NAME = "task";
        public static final String COLUMN_Q_ID = "taskid";
        public static final String COLUMN_TEMP_ID = "tempid";
        public static final String COLUMN_TASK_NUMBER = "tasknumber";
        public static final String COLUMN_TASK_PARENT_ID = "parentid";
        /**
         * Mixed-case tText. SQLite compares identifiers case-insensitively, so ttext in SQL text
         * names the same column.
         */
        public static final String COLUMN_TASK_TEXT = "tText";
        public static final String COLUMN_IS_ACTIVE = "isactive";
        public static final String COLUMN_DATATYPE_TEXT = "datatypename";
        public static final String COLUMN_DATATYPE_ID = "datatypeid";
        public static final String COLUMN_ORDINAL = "ordinal";
        public static final String COLUMN_IS_REQUIRED = "isrequired";
        public static final String COLUMN_PHOTO_REQUIRED = "photorequired";
        public static final String COLUMN_LONG_DESCRIPTION = "longdescription";
        public static final String COLUMN_SHORT_DESCRIPTION = "shortdescription";
        public static final String COLUMN_USER_ID = "userid";
        public static final String COLUMN_IS_PANO = "ispano";
        public static final String COLUMN_UNIT = "unit";
        public static final String COLUMN_UNIT_ID = "unitid";
        public static final String COLUMN_DOCUMENT_TYPE_ID = "documenttypeid";
        public static final String COLUMN_ACCURACY = "accuracy";
        public static final String COLUMN_ALLOW_NA = "allowna";

    }

    /**
     * Table document. COLUMN_DOCUMENT_ID is id, a column separate from the _id column inherited
     * through BaseColumns, so a query on one never reads the other.
     */
    public static abstract class Document implements BaseColumns{
        public static final String TABLE_NAME = "document";
        public static final String COLUMN_DOCUMENT_ID = "id";
        public static final String COLUMN_DOCUMENT_INSTANCE_CLIENT_ID = "eclientid";
        public static final String COLUMN_DOCUMENT_JOB_ANSWER_ID = "answerid";
        public static final String COLUMN_DOCUMENT_TASK_ID = "taskid";
        public static final String COLUMN_DOCUMENT_TEMPLATEID = "tempid";
        public static final String COLUMN_DOCUMENT_CATEGORY_ID = "categoryid";
        public static final String COLUMN_DOCUMENT_USERNAME = "username";
        public static final String COLUMN_DOCUMENT_TYPE = "type";
        public static final String COLUMN_DOCUMENT_TASK_NO = "taskno";
        public static final String COLUMN_DOCUMENT_ORDINAL = "ordinal";
        public static final String COLUMN_DOCUMENT_LOCATION = "location";
        public static final String COLUMN_DOCUMENT_TAGS = "tags";
        public static final String COLUMN_DOCUMENT_COMMENT = "comment";
        public static final String COLUMN_DOCUMENT_IS_FLAGGED = "isflagged";
        public static final String COLUMN_DOCUMENT_RESOLUTION = "resolution";
        public static final String COLUMN_DOCUMENT_ORIGINAL_NAME = "originalname";
        public static final String COLUMN_DOCUMENT_SECONDARY_NAME = "secondaryname";
        /**
         * The constant says created time, but the column is senttime, and SQL sees only senttime.
         */
        public static final String COLUMN_DOCUMENT_CREATED_TIME = "senttime";
        public static final String COLUMN_DOCUMENT_IS_SENT = "issent";
        public static final String COLUMN_DOCUMENT_ATTRIBUTE_ID = "attributeid";
        public static final String COLUMN_DOCUMENT_ATTRIBUTES = "attributes";
        public static final String COLUMN_DOCUMENT_LOCATIONID = "locationid";
        public static final String COLUMN_DOCUMENT_TYPE_ID = "documenttypeid";

    }


    /**
     * Table comment. Both answerid and eclientid also appear in Document, so joining comment and
     * document needs the table name in front of these two columns.
     */
    public static abstract  class Comment implements BaseColumns {
        public static final String TABLE_NAME = "comment";
        public static final String COLUMN_COMMENT_ID = "commentid";
        public static final String COLUMN_COMMENT_JOB_ANSWER_ID = "answerid";
        public static final String COLUMN_COMMENT_INSTANCE_CLIENT_ID = "eclientid";
        public static final String COLUMN_COMMENT_TEXT = "commenttext";
        public static final String COLUMN_COMMENT_USERNAME = "username";
        public static final String COLUMN_COMMENT_CREATED_DATE = "createddate";
    }

    /**
     * Table signature. Every column declared here carries the prefix sig, so apart from the
     * inherited _id and _count none of its names matches a column of another table in this
     * contract.
     */
    public static abstract class Signature implements BaseColumns {
        public static final String TABLE_NAME = "signature";
        public static final String COLUMN_SIGNATURE_ID = "sigid";
        public static final String COLUMN_SIGNATURE_TYPE = "sigtype";
        public static final String COLUMN_SIGNATURE_LOCATION ="siglocation";
        public static final String COLUMN_SIGNATURE_LOCATIONID = "siglocationid";
        public static final String COLUMN_SIGNATURE_TEMPLATEID = "sigtempid";
        public static final String COLUMN_SIGNATURE_PROJ_NUM = "sigprojnum";
        public static final String COLUMN_SIGNATURE_USERNAME = "sigusername";
        public static final String COLUMN_SIGNATURE_INSTANCE_CLIENT_ID = "sigeclientid";
        public static final String COLUMN_SIGNATURE_COMMENT = "sigcomment";
        public static final String COLUMN_SIGNATURE_MIME_TYPE = "sigmimetype";
        public static final String COLUMN_SIGNATURE_SUPERVISOR_NAME = "sigmanager";
        public static final String COLUMN_SIGNATURE_TITLE = "sigtitle";
        public static final String COLUMN_SIGNATURE_CREATED_ON = "sigcreatedon";
        public static final String COLUMN_SIGNATURE_IS_SENT = "sigissent";
        public static final String COLUMN_SIGNATURE_CATEGORY_ID = "sigcategoryid";
        public static final String COLUMN_SIGNATURE_ORIGINAL_NAME = "sigoriginalname";
    }

    /**
     * Table jobinstance. It has its own jobid, projectid, locationid and templateid columns, which
     * share names with JobTemplate, Project and Document, so a join across these tables must
     * qualify them.
     */
    public static abstract class JobInstance implements BaseColumns {
        public static final String TABLE_NAME = "jobinstance";
        public static final String COLUMN_USER_ID = "userid";
        public static final String COLUMN_START_DATE = "startdate";
        public static final String COLUMN_END_DATE = "enddate";
        public static final String COLUMN_CLIENT_ID = "clientid";
        public static final String COLUMN_TEMPLATE_ID = "templateid";
        public static final String COLUMN_SERVER_RETURNED_INSTANCE_ID = "serverid";
        public static final String COLUMN_PROJECT_ID="projectid";
        public static final String COLUMN_JOB_NAME="jobname";
        public static final String COLUMN_NATIONAL_STORE_NUMBER ="storenum";
        public static final String COLUMN_LOCATION_ID="locationid";
        public static final String COLUMN_ADDRESS="address";
        public static final String COLUMN_IS_COMPLETE="iscomplete";
        public static final String COLUMN_IS_SENT="isinstancesent";
        public static final String COLUMN_SEND_STATUS="status";
        public static final String COLUMN_COMPLETED_DATE = "completeddate";
        public static final String COLUMN_DOCUMENT_COUNT = "documentcount";
        public static final String COLUMN_JOB_ID_INSTANCE_TABLE="jobid";
        public static final String COLUMN_SEND_EVER_INITIATED="sendeverinitiated";
        /**
         * Mixed-case updatedDate. SQLite treats it and updateddate as the same identifier.
         */
        public static final String COLUMN_LAST_UPDATED_DATE="updatedDate";
        public static final String COLUMN_SENT_DATE="sentdate";
        public static final String COLUMN_INSTANCE_FLAGGED = "flagged";
        public static final String COLUMN_INSTANCE_PERCENT_COMPLETE = "percent";
        public static final String COLUMN_INSTANCE_SEND_FINALIZED = "sendfinalized";
        public static final String COLUMN_DOWNLOAD_SERVER_PHOTOS = "serverphotos";
        public static final String COLUMN_IS_SENT_FOR_PROCESSSING = "sentforprocessing";
        public static final String COLUMN_SHOW_IN_TRANSMIT = "showintransmit";
        public static final String COLUMN_SEND_INCOMPLETE = "sendincomplete";
        public static final String COLUMN_MINUTE_TIME_STAMP = "minutetimestamp";
        public static final String COLUMN_ERROR_CODE = "errorcode";
        public static final String COLUMN_IS_SENT_OR_UPDATED = "issentorupdated";
        public static final String COLUMN_COMP_AND_QUEUE = "iscompletenqueue";
    }

    /**
     * Table named Answer with a capital A. SQLite matches table names without regard to case, so
     * answer in SQL text resolves to it too. Its location column is answerlocationid, which keeps
     * it apart from locationid in JobInstance and Document.
     */
    public static abstract class Answer implements BaseColumns {
        public static final String TABLE_NAME = "Answer";
        public static final String COLUMN_JOB_ID = "jobid";
        public static final String COLUMN_USER_ID = "userid";
        public static final String COLUMN_ANSWER_CLIENT_ID = "clientid";
        public static final String COLUMN_ANSWER_ID = "answerid";
        public static final String COLUMN_TASK_ID = "taskid";
        public static final String COLUMN_LOCATION_ID = "answerlocationid";
        public static final String COLUMN_ANSWER_VALUE = "answervalue";
        public static final String COLUMN_ANSWER_CHOICE_ID = "choiceid";
        public static final String COLUMN_ANSWER_COMMENTS = "comments";
        public static final String COLUMN_ANSWER_DOCUMENT_ID = "documentid";
        public static final String COLUMN_ANSWER_IS_FLAGGED = "isflagged";
        public static final String COLUMN_ANSWER_IS_SENT = "issent";
        public static final String COLUMN_PARENT_ID = "parentid";
        public static final String COLUMN_TASK_NO = "tno";
        public static final String COLUMN_ANSWER_START_CHECK = "startcheck";
        public static final String COLUMN_ANSWER_END_CHECK = "endcheck";
        public static final String COLUMN_ANSWER_IS_SKIPPED = "isskipped";
        public static final String COLUMN_ANSWER_COMPLETED = "answercompleted";
        public static final String COLUMN_ANSWER_SET_NUMBER ="setnumber";
        /**
         * documentcount is also the name used in JobInstance; the two are separate columns in
         * separate tables, so a join that selects both needs qualified names.
         */
        public static final String COLUMN_ANSWER_DOCUMENT_COUNT = "documentcount";
        public static final String COLUMN_ANSWER_START_DATE = "startdate";
        public static final String COLUMN_ANSWER_END_DATE = "enddate";
    }

    /**
     * Table Validator, capitalized like Answer. The mixed-case Validator segment in the constant
     * names affects only Java; every column value is lower case.
     */
    public static abstract  class Validator implements BaseColumns {
        public static final String TABLE_NAME = "Validator";
        public static final String COLUMN_Validator_CHOICE_ID = "choiceid";
        public static final String COLUMN_Validator_QUESTION_ID = "questionid";
        public static final String COLUMN_Validator_TEMP_ID = "tempid";
        /**
         * min and max are also names of SQLite core functions, but not reserved words, so they are
         * valid column names. SQLite treats min or max as the function only when an argument list
         * follows.
         */
        public static final String COLUMN_Validator_MIN = "min";
        public static final String COLUMN_Validator_MAX = "max";
        public static final String COLUMN_Validator_IS_ACTIVE = "isactive";
        public static final String COLUMN_Validator_ERROR_MESSAGE = "errormsg";
        public static final String COLUMN_Validator_REGEX = "regex";
        public static final String COLUMN_Validator_USER_ID = "userid";
    }
    /**
     * Table apilogs. Its errormsg column shares its name with Validator, and its errorcode column
     * shares its name with JobInstance, so joins with those tables must qualify these columns.
     */
    public static abstract class APILogs implements BaseColumns{
        public static final String TABLE_NAME = "apilogs";
        public static final String COLUMN_USER_ID = "userid";
        public static final String COLUMN_LAST_ERROR_DATE = "lasterrordate";
        public static final String COLUMN_TOTAL_COUNTED ="totalcounted";
        public static final String COLUMN_ERROR_MSG  = "errormsg";
        public static final String COLUMN_ERROR_CODE = "errorcode";
    }
    /**
     * Table errorlogs. Its error code column is resperrorcode, distinct from errorcode in APILogs
     * and JobInstance, and request and response bodies go into requestjson and respjson.
     */
    public static abstract class ErrorLogs implements BaseColumns{
        public static final String TABLE_NAME = "errorlogs";
        public static final String COLUMN_USER_ID = "userid";
        public static final String COLUMN_REQUEST_TIME = "requesttime";
        public static final String COLUMN_RESPONSE_TIME = "resptime";
        /**
         * The stored name is resptsectime, so SQL must use this exact value rather than a name
         * derived from the constant.
         */
        public static final String COLUMN_RESP_TIME_IN_SEC = "resptsectime";
        public static final String COLUMN_REQUEST_JSON  = "requestjson";
        public static final String COLUMN_RESPONSE_JSON = "respjson";
        public static final String COLUMN_RESPONSE_STATUS = "respstatus";
        public static final String COLUMN_DEVICE_STATE = "devicestate";
        public static final String COLUMN_RESPONSE_ERROR_CODE = "resperrorcode";
        public static final String COLUMN_REQ_METHOD ="reqmethod";
        public static final String COLUMN_REQ_URL = "requesturl";
        public static final String COLUMN_API_NAME = "apiname";
    }
}
