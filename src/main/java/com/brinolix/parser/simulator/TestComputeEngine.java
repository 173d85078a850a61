/*
 * Reads simulator.cm from Constant.GetPath() and prints the parsed tree and its top-level child
 * count. It then evaluates the tree once with ComputeEngineWalker, with variable t set to the loop
 * index, and prints the resulting double.
 */
package com.brinolix.parser.simulator;

import com.brinolix.util.compute_engine.util.Constant;

import java.io.FileInputStream;
import java.util.List;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;

@SuppressWarnings({ "rawtypes", "deprecation", "unused" })
public class TestComputeEngine
{
	public static void main(String[] args) throws Exception
	{
		ANTLRInputStream input = new ANTLRInputStream(new FileInputStream(Constant.GetPath()+"/simulator.cm"));
		ComputeEngineLexer lexer = new ComputeEngineLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		ComputeEngineParser parser = new ComputeEngineParser(tokens);
		ComputeEngineParser.prog_return parseResult=parser.prog();
		CommonTree tree = (CommonTree)parseResult.getTree();
		
		System.out.println(tree.toStringTree());
		
		List children = tree.getChildren();
		System.out.println(children.size());
		
		CommonTreeNodeStream nodes = new CommonTreeNodeStream(tree);
		// The node stream is given the lexer's token stream as well as the tree.
		nodes.setTokenStream(tokens);
		
		// The loop runs exactly once, with i = 0.
		for (int i=0;i<1;i++)
		{
			ComputeEngineWalker walker=new ComputeEngineWalker(nodes);
			walker.reset();
			walker.clear();
			walker.put("t", i);
			
			double result = walker.prog();
			System.out.println(result);
		}
	}
}
