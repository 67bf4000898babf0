/*
 * One document attached to an answer through AnswerData.documentList, with two ids and a URL.
 */
package com.lansaria.clearthreadjob.models.SharedJob

data class DocumentData(
    var Id: String,
    var ClientId: String,
    var DocumentURL: String)
