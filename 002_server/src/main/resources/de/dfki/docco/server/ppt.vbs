' Saves a PowerPoint presentation as PDF: CSCRIPT ppt.vbs <pptx> <pdf>
Option Explicit

Const ppSaveAsPDF = 32

Dim app, presentation

Set app = CreateObject("PowerPoint.Application")

' Open(FileName, ReadOnly, Untitled, WithWindow)
Set presentation = app.Presentations.Open(WScript.Arguments(0), True, False, False)
presentation.SaveAs WScript.Arguments(1), ppSaveAsPDF
presentation.Close

app.Quit
