grammar ComputeEngine;

// 计算引擎表达式语言：String2Grammar 在末尾追加 "$"，prog 以它结束
options
{
	output=AST;
	ASTLabelType=CommonTree;
}

@header
{
package com.brinolix.parser.simulator;
}

@lexer::header
{
package com.brinolix.parser.simulator;
}

@members
{
	// 语法错误直接抛出，不做恢复
	public void reportError(RecognitionException e)
	{	throw new RuntimeException(getErrorHeader(e)+" "+getErrorMessage(e, getTokenNames()));
	}
}

@lexer::members
{
	public void reportError(RecognitionException e)
	{	throw new RuntimeException(getErrorHeader(e)+" "+getErrorMessage(e, getTokenNames()));
	}
}

prog
	:	expr '$'!
	;

expr
	:	term (('+'^|'-'^) term)*
	;

term
	:	atom (('*'^|'/'^) atom)*
	;

atom
	:	NUMBER
	|	ID^ ('('! (expr (','! expr)?)? ')'!)?
	|	'('! expr ')'!
	|	'if'^ '('! cond ')'! '{'! expr '}'! else_part
	;

// elseif 链作为上一个判断的否分支嵌套
else_part
	:	'elseif'^ '('! cond ')'! '{'! expr '}'! else_part
	|	'else'^ '{'! expr '}'!
	;

cond
	:	cond_and ('||'^ cond_and)*
	;

cond_and
	:	cond_not ('&&'^ cond_not)*
	;

cond_not
	:	'!'^ cond_not
	|	('(' cond ')')=> '('! cond ')'!
	|	expr (('>'^|'>='^|'<'^|'<='^|'=='^|'!='^) expr)?
	;

// 变量可带偏移：name'N, name'+N, name'-N
ID
	:	('a'..'z'|'A'..'Z'|'_') ('a'..'z'|'A'..'Z'|'0'..'9'|'_')* ('\'' ('+'|'-')? ('0'..'9')+)?
	;

NUMBER
	:	('0'..'9')+ ('.' ('0'..'9')+)? (('e'|'E') ('+'|'-')? ('0'..'9')+)?
	;

WS
	:	(' '|'\t'|'\r'|'\n')+ {$channel=HIDDEN;}
	;
